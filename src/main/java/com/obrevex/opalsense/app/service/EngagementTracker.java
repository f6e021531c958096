/*
 * Keeps per-event usage counters in UserPreferences and uses them to decide when to show review
 * and bug-report prompts. trackEvent writes four keys per event name: first time, last time, count
 * and last parameter. The query methods read the same keys back, so a change to the key format
 * must be made in both places together. onAppLaunch is the entry point: it compares the stored
 * "run" parameter with the version string "4.1", records the run, then lets maybePromptReview
 * check its thresholds. The dialog methods also send events to the analytics Tracker and Firebase,
 * and submitBugReport posts a JSON report asynchronously with OkHttp.
 */
package com.obrevex.opalsense.app.service;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.squareup.otto.Bus;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrevex.opalsense.app.AppModule;
import com.obrevex.opalsense.app.fragment.AboutDialogFragment;
import com.obrevex.opalsense.app.fragment.DonateDialogFragment;
import com.obrevex.opalsense.app.fragment.NewVersionDialogFragment;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementTracker {
    private static final Logger logger = LoggerFactory.getLogger("UserEngagementService");
    private Tracker analytics;
    private boolean upgraded;
    /**
     * One client for every bug report sent by this tracker.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private UserPreferences preferences;
    /**
     * Set only by onAppLaunch; until then it is 0, which is also what a bug report sent earlier
     * would carry.
     */
    private long runCount;
    /**
     * Used by submitBugReport, which has no context parameter of its own.
     */
    private Context context;

    public EngagementTracker(Bus bus, final Context context, Handler handler, UserPreferences preferences, Tracker analytics) {
        this.context = context;
        this.preferences = preferences;
        this.analytics = analytics;
    }

    /**
     * The day thresholds are millisecond products that still fit in an int: 14 days is
     * 1,209,600,000 and 7 days is 604,800,000. If "ask_review" was never recorded,
     * getTimeSinceLast returns the current epoch time, which passes the weekly check, so the first
     * prompt can appear as soon as the other conditions hold.
     */
    private void maybePromptReview(Context context) {
        // Ask for a review after 5 runs, two weeks of use and at most once a week
        if (runCount >= 5 &&
                getTimeSinceFirst("run") >= 1000 * 60 * 60 * 24 * 14 &&
                !hasEvent("go_review") &&
                getTimeSinceLast("ask_review") >= 1000 * 60 * 60 * 24 * 7) {
            logger.info("Showing user review prompt on run {}", runCount);
            // Recorded before the dialog is shown, so the one-week gap counts from the display
            // even if the user dismisses it without choosing.
            recordEvent(context, "ask_review");
            // Captured for the Firebase lookups in the click listeners.
            final Context finalContext = context;
            AlertDialog.Builder prompt = new AlertDialog.Builder(context);
            prompt.setTitle("Rate Opal Sense?");
            prompt.setMessage("Please leave a review for Opal Sense. Do you want to visit Google Play now to leave a review?");
            prompt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Recording "go_review" makes hasEvent true, which stops every later prompt.
                    trackEvent(context, "go_review", "4.1");
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.obrevex.opalsense.app")));
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                    event.setCategory("Engagement");
                    event.setAction("ask_review");
                    event.setLabel("OK");
                    analytics.send(event.build());
                    FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(finalContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "OK");
                    firebaseAnalytics.logEvent("ask_review", bundle);
                }
            });
            // "Later" records no "go_review", so the prompt returns once a week has passed since
            // the "ask_review" recorded above.
            prompt.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                    event.setCategory("Engagement");
                    event.setAction("ask_review");
                    event.setLabel("Later");
                    analytics.send(event.build());
                    FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(finalContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "Later");
                    firebaseAnalytics.logEvent("ask_review", bundle);
                }
            });
            // Counts as done: it records "go_review" just like OK, but opens no store page.
            prompt.setNeutralButton("Never / Already have", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(context, "go_review", "4.1");
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
                    event.setCategory("Engagement");
                    event.setAction("ask_review");
                    event.setLabel("Never");
                    analytics.send(event.build());
                    FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(finalContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "Never");
                    firebaseAnalytics.logEvent("ask_review", bundle);
                }
            });
            prompt.show();
        }
    }

    /**
     * True once the event has been tracked at least once, because the count only grows.
     */
    public boolean hasEvent(String event) {
        return getEventCount(event) != 0;
    }

    public long recordEvent(Context context, String event) {
        return trackEvent(context, event, null);
    }

    /**
     * Writes the first time only while it is absent (-1 means unset), always overwrites the last
     * time, and increments the count. It returns the new count, so a third call for the same event
     * returns 3. A null value leaves the previous last parameter in place, and any other value is
     * stored through toString.
     */
    public long trackEvent(Context context, String event, Object value) {
        String firstKey = "event." + event + ".first";
        String lastKey = "event." + event + ".last";
        String countKey = "event." + event + ".count";
        String lastParamKey = "event." + event + ".lastparam";
        long now = System.currentTimeMillis();
        if (preferences.getLongPref(firstKey, -1) == -1) {
            preferences.putLongPref(firstKey, now);
        }
        preferences.putLongPref(lastKey, now);
        long count = preferences.getLongPref(countKey, 0) + 1;
        // The count is read again here rather than reusing count, but both read the same stored
        // value, so the stored and returned numbers agree.
        preferences.putLongPref(countKey, preferences.getLongPref(countKey, 0) + 1);
        if (value != null) {
            preferences.putStringPref(lastParamKey, value.toString());
        }

        return count;
    }

    public long getEventCount(String event) {
        return preferences.getLongPref("event." + event + ".count", 0);
    }

    public long getFirstEventTime(String event) {
        return preferences.getLongPref("event." + event + ".first", -1);
    }

    /**
     * Falls back to defaultValue when no parameter is stored or when it isn't a whole number. For
     * example, "4.1" throws NumberFormatException and returns the default.
     */
    public long getLongParam(String event, int defaultValue) {
        String param = getLastParam(event);
        if (param == null) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(param);
            } catch (NumberFormatException exc) {
                return defaultValue;
            }
        }
    }

    public String getLastParam(String event) {
        return preferences.getStringPref("event." + event + ".lastparam", null);
    }

    /**
     * For an event never recorded, this returns the current epoch milliseconds, so "never" behaves
     * as "very long ago" in threshold checks.
     */
    public long getTimeSinceLast(String event) {
        long last = preferences.getLongPref("event." + event + ".last", -1);
        long now = System.currentTimeMillis();
        if (last != -1)
            return now - last;
        else
            return now;
    }

    /**
     * Same fallback as getTimeSinceLast: with no first time stored, it returns the current epoch
     * milliseconds.
     */
    public long getTimeSinceFirst(String event) {
        long first = preferences.getLongPref("event." + event + ".first", -1);
        long now = System.currentTimeMillis();
        if (first != -1)
            return now - first;
        else
            return now;
    }

    /**
     * The previous version is read before trackEvent overwrites the "run" parameter. On a first
     * install it is null, so no upgrade dialog is shown.
     */
    public void onAppLaunch(Context context) {
        String lastVersion = getLastParam("run");
        upgraded = lastVersion != null && !TextUtils.equals(lastVersion, "4.1");
        if (upgraded) {
            showNewVersionDialog(context);
            logger.info("Upgrade from {} to {}", lastVersion, "4.1");
        }
        // The "run" parameter now holds "4.1", which the next launch compares against.
        runCount = trackEvent(context, "run", "4.1");
        if (runCount < 1) {
        }

        maybePromptReview(context);
    }

    /**
     * Shows nothing if a report was submitted within the last 7 days. A report is sent only when
     * the user taps Yes, but the ask is recorded regardless of the answer.
     */
    public void promptBugReport(final Context context, final String error, final String parseText, final String parseUrl) {
        if (getTimeSinceLast("submit_bug_report") < 1000 * 60 * 60 * 24 * 7)
            return;

        recordEvent(context, "ask_submit_bug_report");
        AlertDialog.Builder prompt = new AlertDialog.Builder(context);
        prompt.setTitle("Error");
        prompt.setMessage("The app is having issues interpreting data from the Opal web site. Would you like to submit a bug report so this could be fixed?");
        prompt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitBugReport(error, parseText, parseUrl);
            }
        });
        prompt.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        prompt.show();
    }

    /**
     * The context must be an Activity, since it is cast to get the framework FragmentManager.
     */
    public void showAboutDialog(Context context) {
        trackEvent(context, "viewed_about", "4.1");
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Engagement");
        event.setAction("viewed_about");
        analytics.send(event.build());
        FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(context);
        Bundle bundle = new Bundle();
        bundle.putString("version", "4.1");
        firebaseAnalytics.logEvent("viewed_about", bundle);
        FragmentManager fm = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AboutDialogFragment d = new AboutDialogFragment();
        d.show(ft, "about_dialog");
    }

    /**
     * Same flow as showAboutDialog, but the analytics category is "Donate".
     */
    public void showDonateDialog(Context context) {
        trackEvent(context, "viewed_donate", "4.1");
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Donate");
        event.setAction("viewed_donate");
        analytics.send(event.build());
        FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(context);
        Bundle bundle = new Bundle();
        bundle.putString("version", "4.1");
        firebaseAnalytics.logEvent("viewed_donate", bundle);
        FragmentManager fm = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DonateDialogFragment d = new DonateDialogFragment();
        d.show(ft, "donate_dialog");
    }

    /**
     * Called from onAppLaunch when the stored version differs from "4.1". The context must be an
     * Activity here too.
     */
    public void showNewVersionDialog(Context context) {
        trackEvent(context, "viewed_new_version_info", "4.1");
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setCategory("Engagement");
        event.setAction("viewed_new_version_info");
        analytics.send(event.build());
        FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(context);
        Bundle bundle = new Bundle();
        bundle.putString("version", "4.1");
        firebaseAnalytics.logEvent("viewed_new_version_info", bundle);
        FragmentManager fm = ((Activity) context).getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NewVersionDialogFragment d = new NewVersionDialogFragment();
        d.show(ft, "new_version_dialog");
    }

    /**
     * The submission is recorded first, so the 7-day gap in promptBugReport starts even if the
     * request later fails. org.json drops a key whose value is null, so a missing parse URL or
     * text is simply left out of the report.
     */
    public void submitBugReport(String summary, String parseText, String parseUrl) {
        try {
            recordEvent(context, "submit_bug_report");
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("Engagement");
            event.setAction("submit_bug_report");
            analytics.send(event.build());
            FirebaseAnalytics firebaseAnalytics = AppModule.provideFirebaseAnalytics(context);
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("submit_bug_report", bundle);
            String json = new JSONObject()
                    .put("product", "opalsense")
                    .put("user_time", System.currentTimeMillis())
                    .put("user_os_sdk", Build.VERSION.SDK_INT)
                    .put("user_os", Build.VERSION.RELEASE)
                    .put("user_device", Build.MODEL)
                    .put("version", "4.1")
                    .put("version_code", 40)
                    .put("run_count", runCount)
                    .put("first_launch", getFirstEventTime("run"))
                    .put("error", summary)
                    .put("parse_url", parseUrl)
                    .put("parse_text", parseText)
                    .toString();

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
            Request.Builder builder = new Request.Builder();
            // The endpoint can be overridden through the "opalsense.reports" system property.
            builder.url(System.getProperty("opalsense.reports", "https://api.reports.example/v1/fcen/bug/submit"));
            builder.post(requestBody);
            final Request request = builder.build();
            // enqueue returns at once, and the callbacks run on an OkHttp worker thread. They only
            // log, so the caller never learns the outcome.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Reading a body that isn't JSON throws JSONException, which is logged as
                        // a failure even when the HTTP status was a success.
                        String responseText = response.body().string();
                        JSONObject responseData = new JSONObject(responseText);
                        if (response.isSuccessful()) {
                            logger.info("SubmitParseBugReport success");
                        } else {
                            logger.info("SubmitParseBugReport failed: " + responseData.getString("message"));
                        }
                    } catch (JSONException exception) {
                        logger.error("Failed to create JSON for submitParseBugReport", exception);
                    }
                }

                @Override
                public void onFailure(Call call, IOException exception) {
                    logger.error("Failed to submitParseBugReport", exception);

                }
            });
        } catch (Exception exception) {
            // Catches any failure while building or queuing the request, including JSONException
            // from put, so nothing propagates to the dialog's click handler.
            logger.error("Failed to submitParseBugReport", exception);
        }
    }
}
