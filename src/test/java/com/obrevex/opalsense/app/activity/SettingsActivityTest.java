/*
 * Drives the settings screen against the test site set up by SiteRule: the download-all action
 * with its paged progress and mid-way close, the CSV export through a create-document request, and
 * the about and what's-new dialogs. The helpers open the activity, fire a preference's click
 * listener and then idle the main looper, so that posted fragment transactions and dialog shows
 * have run before a dialog is looked up by tag. startDownload attaches a watcher to the download
 * dialog's status text, because the final text replaces the page messages before a test can read
 * them. Tests that download or export store a login first.
 */
package com.obrevex.opalsense.app.activity;

import static com.obrevex.opalsense.app.SiteRule.app;
import static com.obrevex.opalsense.app.SiteRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.model.ServiceError;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public SiteRule site = new SiteRule();

    /**
     * Runs every task queued on the main looper; showing a dialog fragment or committing a
     * transaction is posted, so lookups done before this would find nothing.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment openSettings() {
        // setup() takes the activity through create, start and resume, so the preference fragment
        // is already in the R.id.content container when it is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The cast is unchecked, and a wrong tag gives null rather than failing here. Callers pass
     * null when the preference opens a plain dialog or starts an intent instead of a tagged
     * fragment, and they ignore the result.
     */
    private static <T extends DialogFragment> T click(PreferenceFragment prefs, String key, String dialogTag) {
        Preference row = prefs.findPreference(key);
        // Calls the preference's own click listener directly, so no list row has to be laid out or
        // clicked for the action to run.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        idle();
        return (T) prefs.getFragmentManager().findFragmentByTag(dialogTag);
    }

    /** Confirms the download and returns the download dialog's status text. */
    private static TextView startDownload(PreferenceFragment prefs, List<String> shown) {
        // The confirmation is a plain AlertDialog rather than a tagged fragment, so it is taken
        // from ShadowDialog's latest dialog.
        click(prefs, "refreshall", null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView question = confirm.findViewById(android.R.id.message);
        assertTrue(question.getText().toString().startsWith("Are you sure you want to download and refresh all data"));
        // Confirming starts the download, and after the idle the "download_dialog" fragment and
        // its status view exist.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment download = (DialogFragment) prefs.getFragmentManager().findFragmentByTag("download_dialog");
        TextView status = download.getDialog().findViewById(R.id.statusText);
        // The watcher is added only after the dialog is shown, so it records every later status
        // text in order, including page messages that the final text overwrites.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        return status;
    }

    @Test
    public void downloadAllAsksThenShowsPageProgressStoresEverythingAndCompletes() {
        SiteRule.saveLogin();
        PreferenceFragment prefs = openSettings();
        List<String> shown = new ArrayList<>();
        TextView status = startDownload(prefs, shown);
        waitFor(() -> status.getText().toString().equals("Data download completed"));
        // The joined list goes into the failure message so a failing run shows every status that
        // was displayed.
        assertTrue(shown.toString(), shown.contains("Downloading Page 2"));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) prefs.getFragmentManager().findFragmentByTag("download_dialog")).getDialog();
        // When the download has finished, the negative button is labelled OK. In the next test the
        // same button closes a download that is still running.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The summary reports the stored totals: 2 cards, with 12 + 6 = 18 trips, the counts
        // DataServiceTest checks for the two test cards.
        assertTrue(prefs.findPreference("refreshall").getSummary().toString().startsWith("Currently downloaded 2 card(s) with 18 record(s)."));
    }

    @Test
    public void closingTheDownloadMidwayStopsPagingAndSkipsTheNextCard() throws Exception {
        // Adds trips with seq 13 through 2000 to the first card, giving 2000 trips in all, so the
        // download is still paging when the dialog is closed.
        site.editData(json -> {
            JSONArray trips = json.getJSONArray("accounts").getJSONObject(0).getJSONArray("cards").getJSONObject(0).getJSONArray("trips");
            for (int seq = 13; seq <= 2000; seq++) {
                trips.put(new JSONObject().put("seq", seq).put("daysAgo", 0).put("time", "06:00").put("mode", "bus")
                        .put("location", "A to B").put("journey", 1).put("product", "Opal").put("fare", "$1.00").put("discount", "$0.00").put("amount", "-$1.00"));
            }
        });
        SiteRule.saveLogin();
        PreferenceFragment prefs = openSettings();
        List<String> shown = new ArrayList<>();
        startDownload(prefs, shown);
        waitFor(() -> shown.contains("Downloading Page 2"));
        // A one-element array lets the anonymous subscriber set a flag that the waitFor lambda can
        // read.
        boolean[] ended = {false};
        app().getBus().register(new Object() {
            // Status code 1 is the end-of-refresh event, as in DataServiceTest's event order.
            // Using |= keeps the flag true once it has been set.
            @Subscribe public void status(ServiceError status) { ended[0] |= !status.isHandled() && status.getErrorCode() == 1; }
        });
        AlertDialog dialog = (AlertDialog) ((DialogFragment) prefs.getFragmentManager().findFragmentByTag("download_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ended[0]);
        // Only one card is stored, so the second card was never fetched. Between 1 and 1999 stored
        // trips shows that paging stopped part way through the first card's 2000.
        assertEquals(1, app().getDataService().loadCards().size());
        long stored = app().getDataService().countTrips();
        assertTrue("stored " + stored, stored > 0 && stored < 2000);
    }

    @Test
    public void exportAsksForACsvDocumentAndWritesEveryTripAsQuotedRows() throws Exception {
        // A card name with embedded double quotes checks that the CSV writer escapes them.
        site.editData(json -> json.getJSONArray("accounts").getJSONObject(0).getJSONArray("cards").getJSONObject(0).put("name", "Work \"A\" card"));
        SiteRule.logInAndRefresh();
        PreferenceFragment prefs = openSettings();
        click(prefs, "export", null);
        // Choosing export starts a create-document request for a result, and no file is written
        // yet. The test reads back the intent it started.
        Intent create = shadowOf(prefs.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("text/csv", create.getType());
        assertEquals("opensense_export.csv", create.getStringExtra(Intent.EXTRA_TITLE));

        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download/export.csv");
        boolean[] closed = {false};
        // ByteArrayOutputStream's close does nothing to the data, so overriding it only records
        // that the writer has finished and closed the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override public void close() { closed[0] = true; }
        };
        shadowOf(prefs.getActivity().getContentResolver()).registerOutputStream(document, out);
        // Sending RESULT_OK with the document URI makes the activity write to the stream
        // registered for that URI.
        shadowOf(prefs.getActivity()).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        waitFor(() -> closed[0]);
        String csv = out.toString("UTF-8");
        // 19 lines are the header plus the 18 stored trips (12 on the work card and 6 on the
        // concession card).
        assertEquals(19, csv.split("\n").length);
        assertTrue(csv.startsWith("\"Card Number\",\"Card Name\",\"Transaction\",\"Date Time\",\"Mode\",\"Journey\",\"Description\",\"From\",\"To\","
                + "\"Fare Type\",\"Full Fare\",\"Discount\",\"Fare Charged\",\"No Tap On\",\"No Tap Off\"\n"));
        // The quotes inside the name are doubled, which is the standard CSV escape within a quoted
        // field.
        String work = "\"3085220012345678\",\"Work \"\"A\"\" card\",";
        assertTrue(csv, csv.contains(work + "\"9\","));
        assertTrue(csv.contains("\",\"train\",\"7\",\"Town Hall to Central\",\"Town Hall\",\"Central\",\"Opal\",\"3.79\",\"1.14\",\"-2.65\",\"0\",\"0\"\n"));
        // Adjustment rows have an empty mode and stations, journey 0 and full fare and discount
        // 0.0, while the amount charged keeps its sign.
        assertTrue(csv.contains("\",\"\",\"0\",\"Adjustment\",\"\",\"\",\"\",\"0.0\",\"0.0\",\"5.16\",\"0\",\"0\"\n"));
        // The location "Redfern to No tap off" is split into From and To, and the final two flags
        // mark no tap on (0) and no tap off (1).
        assertTrue(csv.contains("\",\"train\",\"5\",\"Redfern to No tap off\",\"Redfern\",\"No tap off\",\"Default fare\",\"8.95\",\"0.0\",\"-8.95\",\"0\",\"1\"\n"));
        // The unnamed card's name column holds its number written in groups of four.
        assertTrue(csv.contains("\"3085220087654321\",\"3085 2200 8765 4321\",\"6\","));
    }

    @Test
    public void aboutShowsLicencesAndWhatsNewLearnMoreSwapsInNewVersionInfo() {
        PreferenceFragment prefs = openSettings();
        DialogFragment about = click(prefs, "about", "about_dialog");
        assertTrue(((TextView) about.getDialog().findViewById(R.id.long_text)).getText().toString().contains("Apache License"));
        about.dismiss();

        DialogFragment news = click(prefs, "version", "new_version_dialog");
        TextView text = news.getDialog().findViewById(R.id.long_text);
        assertTrue(text.getText().toString().contains("Export your downloaded trips to a CSV file from Settings."));
        View link = news.getDialog().findViewById(R.id.learn_more_link);
        // Learn more replaces the text in the same view. The link becomes INVISIBLE rather than
        // GONE, so it keeps its place in the layout.
        link.performClick();
        assertTrue(text.getText().toString().startsWith("Keeping Opal Sense free"));
        assertEquals(View.INVISIBLE, link.getVisibility());
    }
}
