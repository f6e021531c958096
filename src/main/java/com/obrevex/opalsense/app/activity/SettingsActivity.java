/*
 * Shows the app's settings, either as the general preferences or, when launched to configure a
 * home-screen widget, as that widget's card choice. onCreate first builds the component through
 * getComponent, which injects the fields that the fragments later reach by casting getActivity().
 * It then reads the widget id from a configure intent and picks the fragment. Both fragments keep
 * values in the "OpalSensePrefs" file and share summaryChangeListener, so each summary shows its
 * current value. The general fragment also runs the login dialog, a confirmed full download, a CSV
 * export on a background thread, and the version, about and donate dialogs.
 */
package com.obrevex.opalsense.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;

import com.google.common.collect.FluentIterable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrevex.opalsense.app.OpalSenseApp;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.fragment.DownloadDialogFragment;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;
import com.obrevex.opalsense.app.service.CsvExporter;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.OpalSenseWidgetProvider;
import com.obrevex.opalsense.app.service.SenseService;
import com.obrevex.opalsense.app.service.UserPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity implements ComponentHost {
    /**
     * None of these is assigned in this class; getComponent hands the activity to
     * injectSettingsActivity, and the nested fragments read them directly from the activity.
     */
    UserPreferences senseStore;
    DataService syncManager;
    EngagementTracker notificationHelper;
    ActivityComponent component;
    Tracker tracker;
    /**
     * INVALID_APPWIDGET_ID for a normal launch, otherwise the id of the widget being configured;
     * it also forms the per-widget card key.
     */
    int appWidgetId;
    /**
     * Turns true only after getComponent has built the component and run the injection; isCreated
     * reports it.
     */
    boolean componentCreated = false;

    @Override
    public Tracker getTracker() { return tracker; }

    @Override
    public boolean isCreated() { return componentCreated; }

    /**
     * Notify the widget manager that configuration has changed
     */
    protected void updateWidget() {
        // An explicit broadcast to OpalSenseWidgetProvider naming only this activity's widget;
        // only WidgetPreferenceFragment calls it, and that fragment is only shown for a real
        // widget id.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
                OpalSenseWidgetProvider.class);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks fragment names given to it through this method; only the two
        // nested fragments pass and any other name is refused.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
                WidgetPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public ActivityComponent getComponent() {
        // Built lazily on the first call and reused afterwards; injection runs once, right after
        // build, and before componentCreated is set.
        if (component == null) {
            AppComponentImpl.Builder builder = AppComponentImpl.builder();
            builder.setAppModule(((OpalSenseApp) getApplication()).getAppComponent());
            builder.setLegacyModule(new ActivityModule(this));
            component = builder.build();
            component.injectSettingsActivity(this);
            componentCreated = true;
        }

        return component;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called so the component exists and injection has run before tracker is used below.
        getComponent();

        tracker.setScreenName("SettingsActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // INVALID_APPWIDGET_ID marks a normal settings launch.
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null && AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            // A configure intent without the id extra falls back to INVALID_APPWIDGET_ID and gets
            // the general settings.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Load the 'general' preference fragment
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new GeneralPreferenceFragment())
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new WidgetPreferenceFragment())
                    .commit();
            // The OK result naming the widget is set at once rather than on exit, so leaving the
            // screen in any way returns it; a widget host treats a canceled configure result as a
            // failed add.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void showLoginDialog(DialogInterface.OnDismissListener dismissListener) {
        BaseActivity.showLoginFragment(getFragmentManager(), dismissListener);
    }

    /**
     * Headers are not used; the fragments are loaded directly.
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    /**
     * Always use the single-pane layout.
     */
    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    /**
     * Fragment containing the settings for the widget
     */
    public static class WidgetPreferenceFragment extends PreferenceFragment {

        private void checkActivity() {
            SettingsActivity activity = (SettingsActivity) getActivity();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            PreferenceManager pm = getPreferenceManager();
            // These values are read back through senseStore, so this file name must match the one
            // it uses.
            pm.setSharedPreferencesName("OpalSensePrefs");
            pm.setSharedPreferencesMode(Context.MODE_PRIVATE);
            addPreferencesFromResource(R.xml.pref_widget);
        }

        @Override
        public void onResume() {
            super.onResume();

            SettingsActivity activity = (SettingsActivity) getActivity();

            ListPreference showCardPref = (ListPreference) findPreference("show_card");
            // The key is rewritten per widget so each widget keeps its own card choice. For widget
            // id 7 the key becomes "widget.7.show_card", which a later resume finds it under.
            String widgetKey = "widget." + activity.appWidgetId + ".show_card";
            // The plain "show_card" key only exists before the setKey below; on later resumes of
            // the same fragment the preference is found under the widget key.
            if (showCardPref == null) {
                showCardPref = (ListPreference) findPreference(widgetKey);
            }
            showCardPref.setKey(widgetKey);

            // List cards available on the account
            List<Journey> cards = activity.syncManager.loadCards();

            // Entries and values come from the same list in the same order, so label i pairs with
            // card number i; the cards are reloaded on every resume.
            showCardPref.setEntries(FluentIterable.from(cards).transform(Journey::getName).toArray(String.class));
            showCardPref.setEntryValues(FluentIterable.from(cards).transform(Journey::getNumber).toArray(String.class));
            showCardPref.setDefaultValue(cards.size() > 0 ? cards.get(0).getNumber() : "");

            // Restore the selected card, defaulting to the first one
            String value = activity.senseStore.getStringPref(showCardPref.getKey(), "");
            // An empty stored value is replaced by the first card's number and written back; with
            // no cards, an empty string is stored and selected.
            if (TextUtils.isEmpty(value)) {
                activity.senseStore.putStringPref(showCardPref.getKey(), cards.size() > 0 ? cards.get(0).getNumber() : "");
                showCardPref.setValue(cards.size() > 0 ? cards.get(0).getNumber() : "");
            } else {
                showCardPref.setValue(value);
            }

            // Keep the summary current and update the widget when the selection changes
            showCardPref.setOnPreferenceChangeListener((preference, newValue) -> {
                // The summary is updated before the widget refresh is broadcast, and returning
                // true lets the preference save the new value.
                summaryChangeListener.onPreferenceChange(preference, newValue);
                activity.updateWidget();
                return true;
            });
            // The summary and the widget are refreshed on every resume, not only when the
            // selection changes.
            summaryChangeListener.onPreferenceChange(showCardPref, activity.senseStore.getStringPref(showCardPref.getKey(), ""));
            activity.updateWidget();

            checkActivity();
        }
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("GeneralPreferenceFragment");

        private boolean startExport() {
            // Opens the system picker to create a text/csv document with a suggested name; request
            // code 1 ties the answer to onActivityResult.
            final String fileName = "opensense_export.csv";
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
            // The file picker starts in the Download folder

            startActivityForResult(intent, 1);
            return true;
        }

        private void onDownloadDialogDismissed(DialogInterface dialog) {
            refreshSummaries();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            // Only the export request with RESULT_OK is handled; a cancel or missing result data
            // does nothing.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (resultData != null) {
                    uri = resultData.getData();

                    final Uri finalUri = uri;
                    final ContentResolver resolver = getActivity().getContentResolver();
                    // Taken here, as the activity may be gone by the time the thread runs.
                    final SettingsActivity activity = (SettingsActivity) getActivity();
                    // Runs on its own thread so that writing the whole file does not block the UI
                    // thread.
                    new Thread(() -> exportDataTo(finalUri, resolver, activity)).start();
                }
            }
        }

        /**
         * Writes all records through CsvExporter into the chosen document; an IOException,
         * including a failure to open the stream, is logged and reported with a toast.
         */
        private void exportDataTo(Uri uri, ContentResolver resolver, SettingsActivity activity) {
            try {
                log.info("Exporting opal data to " + uri.toString());
                OutputStream stream = resolver.openOutputStream(uri);
                CsvExporter exporter = new CsvExporter(activity.syncManager);
                exporter.export(stream);
            } catch (IOException ex) {
                // The failure is logged and told to the user.
                log.error("Error exporting opal data", ex);
                // runOnUiThread is needed because this code runs on the export thread and a toast
                // must be shown from the UI thread.
                activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(),
                        "Error exporting opal data", Toast.LENGTH_LONG).show());
            }
        }

        private boolean onLoginClicked(Preference preference) {
            // When the login dialog is dismissed, the summaries are rebuilt so that a newly
            // entered card number shows at once.
            BaseActivity.showLoginFragment(getFragmentManager(), dialog -> onDownloadDialogDismissed(dialog));
            return true;
        }

        private boolean onRefreshAllClicked(Preference preference) {
            return showDownloadConfirmation();
        }

        private boolean onExportClicked(Preference preference) {
            return startExport();
        }

        private boolean onVersionClicked(Preference preference) {
            ((SettingsActivity) getActivity()).notificationHelper.showNewVersionDialog(getActivity());
            return true;
        }

        private boolean onAboutClicked(Preference preference) {
            ((SettingsActivity) getActivity()).notificationHelper.showAboutDialog(getActivity());
            return true;
        }

        private boolean onDonateClicked(Preference preference) {
            ((SettingsActivity) getActivity()).notificationHelper.showDonateDialog(getActivity());
            return true;
        }

        /**
         * Asks before a full download: "Yes" opens the download dialog and "No" only closes the
         * prompt. It always returns true, so the click counts as handled.
         */
        private boolean showDownloadConfirmation() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Download Data");
            builder.setMessage("Are you sure you want to download and refresh all data on your Opal account? This " +
                    "operation may take a few minutes and should be done over Wi-Fi.");

            // What happens when the positive button is clicked
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                private void onDismiss(DialogInterface dialog) {
                    refreshSummaries();
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Ensure that there is only one download dialog at a time
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager
                            .findFragmentByTag("download_dialog");
                    // An existing "download_dialog" fragment means one is already showing, so the
                    // click returns without committing the transaction it began.
                    if (prev != null) {
                        return;
                    }
                    // Being on the back stack lets Back remove the dialog through the fragment
                    // manager.
                    ft.addToBackStack(null);

                    // Create the download dialog and show it
                    DownloadDialogFragment downloadDialog = new DownloadDialogFragment();
                    // When the download dialog closes, the stats summary is rebuilt with the new
                    // counts.
                    downloadDialog.setDismissListener(this::onDismiss);
                    downloadDialog.show(ft, "download_dialog");
                }
            });

            // What happens when the negative button is clicked
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing
                }
            });

            builder.show();

            return true;
        }

        private void refreshSummaries() {
            SettingsActivity activity = (SettingsActivity) getActivity();
            // getActivity is null once the fragment is detached, for example when a dialog is
            // dismissed after the activity has gone.
            if (activity == null) {
                return;
            }

            // Display the registered card number
            Preference loginPref = findPreference("login");
            Credentials credentials = activity.senseStore.getCredentials();
            // Shows the stored card number, or an empty summary when there are no credentials or
            // no number.
            loginPref.setSummary(credentials != null && !TextUtils.isEmpty(credentials.getCardNumber()) ?
                    credentials.getCardNumber() : "");

            // Display basic record stats
            Preference refreshPref = findPreference("refreshall");
            DataService storeHelper = activity.syncManager;
            int cardCount = storeHelper.loadCards().size();
            long count = storeHelper.countTrips();
            Transaction earliest = storeHelper.getEarliestTrip();
            Transaction latest = storeHelper.getLatestTrip();
            // For example, 2 cards and 150 trips give "Currently downloaded 2 card(s) with 150
            // record(s).", followed by the time and sequence number of the earliest and latest
            // record when each exists.
            refreshPref.setSummary("Currently downloaded " + cardCount + " card(s) with " + count + " record(s)." +
                    (earliest == null ? "" : " Earliest record was " + earliest.getTime().toString("d/M/y h:mm a") + ", T#" + earliest.getSequence()) +
                    (latest == null ? "" : " Latest record was " + latest.getTime().toString("d/M/y h:mm a") + ", T#" + latest.getSequence())
            );

            // Show the app version
            findPreference("version").setSummary("4.1");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            PreferenceManager pm = getPreferenceManager();
            // Uses the same file and mode as the widget fragment.
            pm.setSharedPreferencesName("OpalSensePrefs");
            pm.setSharedPreferencesMode(Context.MODE_PRIVATE);

            addPreferencesFromResource(R.xml.pref_general);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Listeners are attached here rather than in onCreate, so they are set again each time
            // the screen returns.
            SettingsActivity activity = (SettingsActivity) getActivity();

            // Handle login clicks
            findPreference("login").setOnPreferenceClickListener(this::onLoginClicked);

            // Handle refresh all clicks
            findPreference("refreshall").setOnPreferenceClickListener(this::onRefreshAllClicked);

            // Handle export clicks
            findPreference("export").setOnPreferenceClickListener(this::onExportClicked);

            // Keep the sync frequency summary current and reset the alarm when it changes
            Preference pref = findPreference("sync_frequency");
            pref.setOnPreferenceChangeListener((preference, newValue) -> {
                summaryChangeListener.onPreferenceChange(preference, newValue);
                // Each change of the sync frequency queues the reset-alarm action for SenseService
                // after the summary is updated.
                SenseService.enqueueSenseWork(activity, new Intent("com.obrevex.opalsense.resetalarm", null, activity, SenseService.class));
                return true;
            });
            // The summary is set from the stored value on every resume, before any change happens.
            summaryChangeListener.onPreferenceChange(pref, activity.senseStore.getStringPref(pref.getKey(), ""));

            // Show the version dialog
            findPreference("version").setOnPreferenceClickListener(this::onVersionClicked);

            // Show the about dialog
            findPreference("about").setOnPreferenceClickListener(this::onAboutClicked);

            // Show the donate dialog
            findPreference("donate").setOnPreferenceClickListener(this::onDonateClicked);

            // Display summaries and stats
            refreshSummaries();
        }
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        // For a list preference, the summary shows the entry label at the value's index. For
        // example, values "15" and "60" with labels "Short" and "Long" and a new value of "60"
        // give index 1 and the summary "Long". A value that is not among the entry values gives
        // index -1 and clears the summary.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the preference store the new value; both wrapping listeners also
            // return true after calling this.
            return true;
        }
    };
}
