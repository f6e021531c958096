/*
 * Hosts the main screen. It wires up the toolbar and navigation drawer, swaps the "container"
 * content fragment between a MainFragment for the selected card and a WelcomeFragment when there
 * is none, and reads Opal cards over NFC. A tag reaches processTag in one of two ways: from the
 * launching intent in onCreate, or through onNewIntent while onResume has foreground dispatch
 * enabled. processTag only records its outcome in lastCard, errorMessage and cardReadPending, and
 * the Otto producer getNfcOpalEvent turns that state into a TapSummary. The ServiceError
 * subscriber reacts to refresh failures by asking for login details or offering a bug report.
 */
package com.obrevex.opalsense.app.activity;

import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.fragment.AppFragment;
import com.obrevex.opalsense.app.fragment.MainFragment;
import com.obrevex.opalsense.app.fragment.NavigationDrawerFragment;
import com.obrevex.opalsense.app.fragment.WelcomeFragment;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.ServiceError;
import com.obrevex.opalsense.app.model.TapSummary;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.NfcTransport;
import com.obrevex.opalsense.app.service.OpalCardReader;
import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.SenseBroadcastReceiver;
import com.obrevex.opalsense.app.service.SenseService;
import com.obrevex.opalsense.app.service.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.math.BigDecimal;

import org.joda.time.DateTime;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private static final Logger log = LoggerFactory.getLogger("MainActivity");

    /**
     * None of these four fields is assigned in this class; injectDependencies hands the activity
     * to injectMainActivity on the component, and onCreate, the menu handlers and the bus
     * subscriber all dereference them.
     */
    UserPreferences senseStore;
    DataService syncManager;
    Handler handler;
    EngagementTracker notificationHelper;

    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment navigationFragment;

    /**
     * Set by processTag to the failure text of the latest read and cleared by the next successful
     * one; getNfcOpalEvent checks it before lastCard, so while it is set an older card is not
     * reported.
     */
    private String errorMessage;
    private Journey lastCard;
    /**
     * True from a successful read until getNfcOpalEvent has produced one event for it, so only the
     * first event after a read marks the card as new.
     */
    private boolean cardReadPending;
    private NfcAdapter nfcAdapter;
    /**
     * Relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched tag reaches
     * onNewIntent of the running instance instead of starting another one.
     */
    private PendingIntent nfcPendingIntent;



    @Override
    protected void injectDependencies() {
        getComponent().injectMainActivity(this);
    }

    @Override
    public void registerFragment(AppFragment fragment) {
        super.registerFragment(fragment);
        fragment.getScreenName();
    }

    /**
     * Enables or disables the Sense broadcast receiver component
     */
    public void setSenseReceiverEnabled(boolean enabled) {
        // The package manager keeps this component state beyond the current process, and
        // DONT_KILL_APP keeps the app running while the change is applied; onCreate calls this
        // with true on every creation.
        ComponentName receiver = new ComponentName(this, SenseBroadcastReceiver.class);
        PackageManager pm = getPackageManager();

        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(receiver, state,
                PackageManager.DONT_KILL_APP);

    }

    @Override
    public void onCardSelected(long cardNumber) {
        // update the main content by replacing fragments
        final FragmentManager fragmentManager = getFragmentManager();
        // On the first selection no fragment carries the tag yet, so onReady is skipped and only
        // the swap runs.
        AppFragment content = (AppFragment)fragmentManager.findFragmentByTag("container");
        if (content != null)
            content.onReady();

        // Perform the transaction after a short delay
        postDelayedWhenResumed(handler, () -> fragmentManager.beginTransaction()
            .replace(R.id.container, MainFragment.newInstance(cardNumber), "container")
            .commit(), 200);
    }

    /**
     * Otto calls this producer when a TapSummary subscriber registers. The cases are checked in
     * order: no adapter gives both flags false, then a stored error, then the last card with its
     * pending flag, and otherwise an empty event. For example, a good read followed by an "Unknown
     * card" read produces the error event even though lastCard is still set.
     */
    @Produce
    public TapSummary getNfcOpalEvent() {
        if (nfcAdapter == null) {
            // NFC not available
            return new TapSummary(false, false);
        } else if (errorMessage != null) {
            // Reader mode detected, but an error occurred reading card
            return new TapSummary(errorMessage, nfcAdapter.isEnabled(), true);
        } else if (lastCard != null) {
            // NFC event with data from card.
            final TapSummary event = new TapSummary(lastCard, nfcAdapter.isEnabled(), true, cardReadPending);
            // Cleared after the event is built, so a later producer call for the same read reports
            // the card as not newly read.
            cardReadPending = false;
            return event;
        }

        // No card read yet
        return new TapSummary(nfcAdapter.isEnabled(), true);
    }

    @Override
    public void onNoCardAvailable() {
        getFragmentManager().beginTransaction()
            .replace(R.id.container, WelcomeFragment.newInstance(), "container")
            .commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding must come before setSupportActionBar and the drawer setUp, because toolbar and
        // drawer stay null until it runs.
        ButterKnife.bind(this);

        // Set up the toolbar
        setSupportActionBar(toolbar);

        navigationFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        getTitle();

        // Set up the drawer.
        navigationFragment.setUp(R.id.navigation_drawer, drawer, toolbar);

        Intent intent = getIntent();

        // Show the login dialog when the launching intent asks for it
        senseStore.getCredentials();
        // The extra defaults to false, so intents without it, NFC launches included, skip the
        // login dialog.
        if (intent != null && intent.getBooleanExtra("com.obrevex.opalsense.app.open-login", false))
        {
            showLoginDialog(null);
        }

        // Enable the Sense receiver and schedule the alarm
        setSenseReceiverEnabled(true);
        // The receiver is enabled before the alarm work is queued, and this runs on every creation
        // of the activity.
        SenseService.enqueueSenseWork(this, new Intent("com.obrevex.opalsense.setalarm", null, this, SenseService.class));

        notificationHelper.onAppLaunch(this);

        // Check NFC status
        if (senseStore.isNfcAvailable()) {
            nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }

        // A launch by a tech-discovered intent carries its tag here; tags that arrive while the
        // activity is already running come through onNewIntent instead.
        if (intent != null && NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            // Read an Opal card from the launching intent.
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null)
                processTag(tag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is shown while the welcome screen is in the container or the drawer is open.
        if ((((AppFragment)getFragmentManager().findFragmentByTag("container")) instanceof WelcomeFragment) || navigationFragment.isDrawerOpen())
            return super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            processTag(tag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_refresh) {
            // Refresh passes false and refresh-all passes true; refresh-all is hidden each time in
            // onPrepareOptionsMenu.
            syncManager.refreshInBackground(false, null);
            return true;
        } else if (id == R.id.action_refresh_all) {
            syncManager.refreshInBackground(true, null);
            return true;
        } else if (id == R.id.action_call) {
            // ACTION_DIAL only opens the dialer with the number filled in, so nothing is called
            // until the user confirms.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "136725", null));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_donate) {
            notificationHelper.showDonateDialog(this);
            return true;
        } else {
            // Let the fragment handle the option selection
            final AppFragment fragment = (AppFragment) getFragmentManager().findFragmentById(R.id.container);
            // Ids not matched above go to the fragment in the container; if it declines or none is
            // there, the superclass handles the item.
            if (fragment != null && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            // Pairs with enableForegroundDispatch in onResume; Android requires dispatch to be
            // turned off before the activity leaves the foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide the full refresh option
        MenuItem item = menu.findItem(R.id.action_refresh_all);
        if (item != null) {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            try {
                // Matches tech-discovered intents of any type, and the tech list admits only
                // IsoDep tags, the kind processTag reads.
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent,
                        new IntentFilter[]{new IntentFilter(
                                NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")},
                        new String[][]{{IsoDep.class.getName()}});
            }
            catch (IntentFilter.MalformedMimeTypeException e) {
                log.error("resume error", e);
            }
        }
    }

    @Subscribe
    public void opalRefreshStatusChanged(ServiceError error) {
        // Both checks key on error code 1 and can both fire for one error: a message leads to the
        // login check, and an attached cause leads to a bug report.
        if (error.getErrorCode() == 1 && !TextUtils.isEmpty(error.getMessage())) {
            // Display the login dialog when credentials are needed
            Credentials credentials = senseStore.getCredentials();
            // Login is only requested when nothing is stored or the card number or PIN is empty.
            if (credentials == null || TextUtils.isEmpty(credentials.getCardNumber()) || TextUtils.isEmpty(credentials.getPin())) {
                showLoginDialog(null);
            }
        }

        if (error.getErrorCode() == 1 && error.getCause() != null) {
            final OpalWebClient.OpalParseException parseException = error.getCause();
            notificationHelper.promptBugReport(this, parseException.getMessage(),  parseException.getPageSource(),  parseException.getUrl());
        }
    }

    /**
     * Reads one tag synchronously and only updates the fields that getNfcOpalEvent reports;
     * nothing is posted to the bus. A false read sets "Unknown card" but keeps the previous
     * lastCard, while a good read replaces lastCard, clears the error and marks the read as
     * pending.
     */
    private void processTag(Tag tag) {
        // Show the tag ID in the log.
        byte[] id = tag.getId();
        log.debug("Tag ID: " + NfcTransport.formatBytes(id, 0, id.length));
        final IsoDep isoDep = IsoDep.get(tag);
        OpalCardReader cardReader;

        try {
            isoDep.connect();
            cardReader = new OpalCardReader(isoDep);
            boolean success = cardReader.readCardInfo();

            // Close the tag
            isoDep.close();

            if (!success) {
                errorMessage = "Unknown card";
            } else {
                // Describe the transport mode and tap state
                String category = "Unknown";
                // Codes 2, 1 and 0 map to the labels below; any other code keeps "Unknown".
                if (cardReader.getCategory() == 2)
                    category = "Bus";
                else if (cardReader.getCategory() == 1)
                    category = "Ferry/LightRail";
                else if (cardReader.getCategory() == 0)
                    category = "Train";

                String type = "Never used";
                // The checks run in order and the first match wins; a card type that none accepts
                // keeps "Never used".
                if (OpalCardReader.isStoredValueType(cardReader.getCardType()))
                    type = "Tapped On Transfer";
                else if (OpalCardReader.isKnownType(cardReader.getCardType()))
                    type = "Tapped On";
                else if (OpalCardReader.isTicketType(cardReader.getCardType()))
                    type = "Tapped Off";

                Journey journey = new Journey();
                journey.setNumber(cardReader.getCardNumber());
                journey.setActive(cardReader.isActive());
                journey.setBalance(BigDecimal.valueOf((double) cardReader.getSerialNumber() / 100));
                journey.setZone(cardReader.getIssuer());
                journey.setTripCode(category);
                journey.setDate(cardReader.getIssueDate());
                journey.setStage(cardReader.getBalance());
                journey.setNote(type);
                journey.markTime(DateTime.now());
                lastCard = journey;
                errorMessage = null;
                cardReadPending = true;
            }

        } catch (IOException e) {
            log.error("Tag query error", e);
            // If the exception carries no message, errorMessage becomes null and getNfcOpalEvent
            // falls back to lastCard or the empty event.
            errorMessage = e.getMessage();
            // A read that failed after connect still releases the tag.
            try {
                isoDep.close();
            } catch (IOException closeError) {
                log.error("Tag close error", closeError);
            }
        }
    }
}
