/*
 * Robolectric tests for the card screen's menu against a local OpalSite server. Each test logs in
 * and refreshes through SiteRule, builds MainActivity, picks a menu item with RoboMenuItem, and
 * then checks either the Intent that was started or the activity or dialog that results.
 * Main-looper idling and waitFor are needed after every step that posts work, because fragments
 * and page loads settle asynchronously.
 */
package com.obrevex.opalsense.app.activity;

import static com.obrevex.opalsense.app.SiteRule.app;
import static com.obrevex.opalsense.app.SiteRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.fragment.DonateDialogFragment;
import com.obrevex.opalsense.app.fragment.MainFragment;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.SenseService;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/** What the card screen's menu opens: web pages, settings, donate, call. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    @Rule public SiteRule site = new SiteRule();

    /** Logs in, refreshes and opens the card screen. */
    private static MainActivity showCard() {
        SiteRule.logInAndRefresh();
        return launch();
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The container fragment is attached asynchronously, so the test polls until it is a
        // MainFragment.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("container") instanceof MainFragment);
        // Finishes any work still posted by the fragment before a menu item is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Intent choose(MainActivity main, int item) {
        main.onOptionsItemSelected(new RoboMenuItem(item));
        // The shadow records the Intent instead of starting the activity, and this call takes it
        // from the shadow's queue.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void topUpOpensLoggedInTopUpPageAndWebMenuSwitchesSitesReloadsAndGoesBack() {
        SiteRule.logInAndRefresh();
        for (Journey card : app().getDataService().loadCards()) {
            // Marking the concession card as selected before launch makes the top-up target that
            // card, which the later cardIndex=1 URL reflects.
            if (card.getNumber().equals("3085220087654321")) app().getPreferences().putLongPref("selected_card_id", card.getId());
        }
        MainActivity main = launch();
        Intent intent = choose(main, R.id.action_topup);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("topup", intent.getStringExtra("page"));
        // A connected Wi-Fi network is made the active one before WebActivity is built, so it is
        // in place when the activity starts.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webView));
        String site = OpalWebClient.site();
        // The page is loaded only after a login round trip, so the test polls for the final URL.
        waitFor(() -> (site + "/registered/top-ups?cardIndex=1").equals(view.getLastLoadedUrl()));
        String cookie = CookieManager.getInstance().getCookie(site);
        // The login left a session cookie for the site in CookieManager.
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));

        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_mobile_web));
        // The mobile option loads the public Transport NSW page rather than the local site.
        waitFor(() -> "https://transportnsw.info/tickets-opal/opal".equals(view.getLastLoadedUrl()));
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_desktop_web));
        waitFor(() -> (site + "/registered/index?cardIndex=1").equals(view.getLastLoadedUrl()));
        // the desktop page comes with a fresh login, so with a new session
        assertNotEquals(cookie, CookieManager.getInstance().getCookie(site));

        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh item reloads the current page exactly once.
        assertEquals(1, view.getReloadInvocations());
        // With the WebView reporting history, Back must be consumed and turned into one goBack
        // rather than closing the activity.
        view.setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, view.getGoBackInvocations());
    }

    @Test
    public void settingsShowSummariesAndFrequencyChangeReschedulesSync() {
        MainActivity main = showCard();
        JobScheduler jobs = main.getApplicationContext().getSystemService(JobScheduler.class);
        // Job 111 is scheduled just by launching the card screen.
        assertNotNull("launch schedules the sync alarm", jobs.getPendingJob(111));
        // Clearing every job here means a pending job 111 later can only come from the frequency
        // change.
        jobs.cancelAll();

        Intent intent = choose(main, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        assertEquals("commuter", prefs.findPreference("login").getSummary());
        assertTrue(prefs.findPreference("refreshall").getSummary().toString()
                .startsWith("Currently downloaded 2 card(s) with 18 record(s). Earliest record was "));
        assertEquals("4.1", prefs.findPreference("version").getSummary());

        ListPreference frequency = (ListPreference) prefs.findPreference("sync_frequency");
        // Calling the listener directly stands in for the user picking an entry. "3600" is the
        // value whose summary is expected to read "Every hour".
        frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "3600");
        assertEquals("Every hour", frequency.getSummary());
        assertEquals(SenseService.class.getName(), jobs.getPendingJob(111).getService().getClassName());

        prefs.findPreference("login").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("login"));
        // Runs the fragment transaction so the login dialog is attached before its tag is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getFragmentManager().findFragmentByTag("login_dialog"));
    }

    @Test
    public void donateOffersOneButtonPerProductAndNoThanksWhileUnpaid() {
        MainActivity main = showCard();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_donate));
        // Lets the donate dialog fragment attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DonateDialogFragment donate = (DonateDialogFragment) main.getFragmentManager().findFragmentByTag("donate_dialog");
        ViewGroup items = donate.getDialog().findViewById(R.id.items);
        StringBuilder labels = new StringBuilder();
        // Button labels are joined with '|' so a failed product check prints every label.
        for (int i = 0; i < items.getChildCount(); i++) labels.append(((Button) items.getChildAt(i)).getText()).append('|');
        assertEquals(3, items.getChildCount());
        for (String product : new String[]{"coffee", "beer", "lunch"}) assertTrue(labels.toString(), labels.toString().contains(product));

        // The message ties the visible item list to billing reporting nothing paid, the state in
        // which no thank-you is shown.
        assertEquals("billing answers unpaid: no thank-you", View.VISIBLE, items.getVisibility());
    }

    @Test
    public void callOpensTheDialerWithOpalsNumber() {
        Intent dial = choose(showCard(), R.id.action_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; no call permission is
        // needed.
        assertEquals("tel:136725", dial.getDataString());
    }
}
