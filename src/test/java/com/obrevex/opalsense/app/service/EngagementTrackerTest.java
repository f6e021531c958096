/*
 * Drives the engagement tracker through MainActivity launches and direct calls, checking its
 * preference counters and the dialogs it shows. Each test seeds counters such as event.run.count,
 * event.run.first, event.ask_review.last, event.go_review.count and event.submit_bug_report.last.
 * It then triggers a launch, a refresh against the site served by SiteRule, or a bug prompt.
 * Dialogs are counted by their message text, so the assertions hold whatever order the prompts
 * appear in. Posted work only runs after the main looper is idled.
 */
package com.obrevex.opalsense.app.service;

import static com.obrevex.opalsense.app.SiteRule.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngagementTrackerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Substrings looked for in a dialog's message view; the review and bug prompts are told apart
     * only by these.
     */
    private static final String REVIEW = "Please leave a review", BUG = "having issues interpreting data";

    @Rule public SiteRule site = new SiteRule();
    private final UserPreferences prefs = app().getPreferences();

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup finishes on the main thread, but prompts posted during launch appear only once the
        // looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** How many dialogs shown so far asked the given question. */
    private static long asked(String question) {
        // Counts every dialog shown since the test began, dismissed ones included; dialogs without
        // a standard message view never match.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> {
            TextView message = dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(question);
        }).count();
    }

    private void runs(long count, long firstDaysAgo) {
        prefs.putLongPref("event.run.count", count);
        // onAppLaunch adds one to the count, so runs(4, 15) followed by a launch gives 5 runs over
        // 15 days, enough for the review prompt.
        prefs.putLongPref("event.run.first", System.currentTimeMillis() - firstDaysAgo * DAY);
    }

    @Test
    public void launchCountsRunsShowsWhatsNewAndReviewPromptAndAParseErrorAsksForAReport() throws Exception {
        prefs.putStringPref("event.run.lastparam", "4.0");
        runs(4, 15);
        MainActivity main = launch();
        // The seeded count of 4 plus this launch.
        assertEquals(5, prefs.getLongPref("event.run.count", 0));
        // A stored last version that differs from the running one brings up the what's-new
        // fragment.
        assertNotNull(main.getFragmentManager().findFragmentByTag("new_version_dialog"));
        assertEquals(1, asked(REVIEW));

        // one active card, whose details on the index page lack the account holder: a page the app can't parse
        site.editData(json -> json.getJSONArray("accounts").getJSONObject(0).put("holder", "").getJSONArray("cards").getJSONObject(1).put("status", "Blocked"));
        SiteRule.saveLogin();
        SiteRule.refresh(false);
        assertEquals(1, asked(BUG));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is sent off the main thread, so the site is polled until it has arrived.
        SiteRule.waitFor(() -> site.site.reports().size() == 1);
        assertTrue(site.site.reports().get(0).contains("\"error\":\"Parsing error on card 0\""));

        SiteRule.refresh(false);
        assertEquals("no new prompt within a week of a report", 1, asked(BUG));
    }

    @Test
    public void whatsNewShowsOnlyAfterAnOlderVersionRan() {
        MainActivity main = launch();
        assertNull("first launch", main.getFragmentManager().findFragmentByTag("new_version_dialog"));
        EngagementTracker tracker = app().getEngagementTracker();
        // The first launch stored the running version, so this call sees the same version.
        tracker.onAppLaunch(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("same version", main.getFragmentManager().findFragmentByTag("new_version_dialog"));
        prefs.putStringPref("event.run.lastparam", "3.9");
        tracker.onAppLaunch(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("new_version_dialog"));
    }

    @Test
    public void reviewPromptNeedsFiveRunsTwoWeeksNoAskThisWeekAndNoReviewYet() {
        MainActivity main = launch();
        EngagementTracker tracker = app().getEngagementTracker();
        // Each case resets the counters first because every onAppLaunch call raises the run count:
        // 3+1=4 runs is too few, and 4+1=5 runs over only 13 days is too soon.
        runs(3, 15);
        tracker.onAppLaunch(main);
        runs(4, 13);
        tracker.onAppLaunch(main);
        runs(4, 15);
        // Enough runs and days, but the last review request is only 6 days old.
        prefs.putLongPref("event.ask_review.last", System.currentTimeMillis() - 6 * DAY);
        tracker.onAppLaunch(main);
        runs(4, 15);
        prefs.putLongPref("event.ask_review.last", System.currentTimeMillis() - 8 * DAY);
        // A week has passed, but a review visit is already recorded.
        prefs.putLongPref("event.go_review.count", 1);
        tracker.onAppLaunch(main);
        assertEquals(0, asked(REVIEW));
        runs(4, 15);
        prefs.putLongPref("event.go_review.count", 0);
        // Only now do all conditions hold; event.ask_review.last is still 8 days back.
        tracker.onAppLaunch(main);
        assertEquals(1, asked(REVIEW));
    }

    @Test
    public void bugReportPromptReturnsAfterADeclineAndAWeekAfterAReport() {
        MainActivity main = launch();
        EngagementTracker tracker = app().getEngagementTracker();
        // Arguments are the error text, the page source and its URL.
        tracker.promptBugReport(main, "Parsing error", "<html/>", "https://example/");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A decline records no report, so the prompt appears again at once.
        tracker.promptBugReport(main, "Parsing error", "<html/>", "https://example/");
        assertEquals(2, asked(BUG));
        // A report 6 days ago suppresses the prompt; one 8 days ago lets it show.
        prefs.putLongPref("event.submit_bug_report.last", System.currentTimeMillis() - 6 * DAY);
        tracker.promptBugReport(main, "Parsing error", "<html/>", "https://example/");
        assertEquals(2, asked(BUG));
        prefs.putLongPref("event.submit_bug_report.last", System.currentTimeMillis() - 8 * DAY);
        tracker.promptBugReport(main, "Parsing error", "<html/>", "https://example/");
        assertEquals(3, asked(BUG));
    }
}
