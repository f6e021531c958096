/*
 * Robolectric tests for MainActivity's start-up choice of fragment, the card drawer, and NFC card
 * reads. Every IsoDep the app creates is replaced by CardIsoDep, which answers from one shared
 * static queue; tests fill that queue before delivering a tap Intent. launch keeps only one
 * activity controller alive at a time, ending the previous activity first, and the helpers poll
 * the container fragment because MainActivity swaps it asynchronously.
 */
package com.obrevex.opalsense.app.activity;

import static org.junit.Assert.*;
import static com.obrevex.opalsense.app.fragment.MainFragmentTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.nfc.*;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.fragment.MainFragment;
import com.obrevex.opalsense.app.fragment.WelcomeFragment;
import com.obrevex.opalsense.app.service.OpalCardReaderTest;

import java.util.*;

import org.joda.time.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Installs CardIsoDep for every IsoDep in this class's tests, so no real card transport is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CardIsoDep.class)
public class MainActivityTest {
    @Rule public SiteRule site = new SiteRule();

    /** Every IsoDep the app opens answers with the responses queued here. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        static final byte[] OK = {(byte) 0x91, 0x00};
        /**
         * The queue is static and shared by every IsoDep, and responses are used up in order, so a
         * test must clear it before queuing its own.
         */
        static Queue<byte[]> responses = new ArrayDeque<>();

        @Implementation
        protected void __constructor__(Tag tag) {
            // Each new IsoDep is pointed at the shared queue as it is built, including ones the
            // app creates while handling a tap.
            setTransceiveResponseQueue(responses);
        }
    }

    private ActivityController<MainActivity> current;

    /** Starts MainActivity as Android does, after pausing and ending the one shown before. */
    private MainActivity launch(Intent intent) {
        // Ending the previous activity first matches the device lifecycle and leaves only one live
        // MainActivity.
        if (current != null) current.pause().stop().destroy();
        current = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = current.get();
        // The container fragment arrives asynchronously, so the helper waits until one exists
        // before returning.
        SiteRule.waitFor(() -> container(activity) != null);
        return activity;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Fragment container(MainActivity activity) {
        return activity.getFragmentManager().findFragmentByTag("container");
    }

    /** Waits until the card screen shows the given card (onCardSelected replaces the container after 200 ms). */
    private static void assertShows(MainActivity activity, long cardId) {
        // Both the fragment type and its cardId argument must match, because a MainFragment for
        // the previous card can briefly still be in place.
        SiteRule.waitFor(() -> container(activity) instanceof MainFragment
                && container(activity).getArguments().getLong("cardId") == cardId);
    }

    private static ListView drawerList(MainActivity activity) {
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static long cardId(String number) {
        // get throws NoSuchElementException when no loaded card has that number.
        return SiteRule.app().getDataService().loadCards().stream().filter(c -> c.getNumber().equals(number)).findFirst().get().getId();
    }

    @Test
    public void launchShowsWelcomeWithoutCardsThenTheRememberedCardWithDrawer() {
        // The times shown later, such as 8:20 AM, depend on the default zone being Sydney.
        assertEquals(DateTimeZone.forID("Australia/Sydney"), DateTimeZone.getDefault());
        assertTrue(container(launch(launcher())) instanceof WelcomeFragment);
        // Ended by hand and cleared, so the next launch does not try to destroy it again.
        current.pause().stop().destroy();
        current = null;

        SiteRule.logInAndRefresh();
        long concession = cardId("3085220087654321");
        // Stored before launch, so the screen opens on this card and not on the first one.
        SiteRule.app().getPreferences().putLongPref("selected_card_id", concession);
        MainActivity activity = launch(launcher());
        assertShows(activity, concession);
        assertEquals(2, drawerList(activity).getAdapter().getCount());
    }

    @Test
    public void drawerListsCardsPicksAndRemembersOneAndStopsOpeningItselfOnceTheUserOpenedIt() {
        SiteRule.logInAndRefresh();
        MainActivity activity = launch(launcher());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Until the user has opened the drawer, it is open on launch.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView list = drawerList(activity);
        // Lays out the list rows, so getChildAt returns views for the adapter items.
        shadowOf(list).populateItems();
        int[] labels = {R.id.card_name_label, R.id.balance_label, R.id.number_label, R.id.type_label};
        // Row texts are joined with '|' by texts() in the label order given; the values come from
        // the stub site data.
        assertEquals("Work card|$23.45|3085220012345678|adult", texts(list.getChildAt(0), labels));
        assertEquals("3085 2200 8765 4321|$7.80|3085220087654321|concession", texts(list.getChildAt(1), labels));

        shadowOf(list).performItemClick(1);
        long concession = cardId("3085220087654321");
        assertShows(activity, concession);
        drawer.closeDrawer(Gravity.START, false);
        // Opening the drawer by hand, without animation, is what sets navation_drawer_learned,
        // which is then awaited.
        drawer.openDrawer(Gravity.START, false);
        SiteRule.waitFor(() -> SiteRule.app().getPreferences().getBooleanPref("navigation_drawer_learned", false));

        MainActivity again = launch(launcher());
        assertShows(again, concession);
        // Once that preference is set, the drawer no longer opens by itself.
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // A CARD_NUMBER extra decides the card shown, even though the concession card is
        // remembered.
        assertShows(launch(launcher().putExtra("CARD_NUMBER", "3085220012345678")), cardId("3085220012345678"));
    }

    @Test
    public void tappedCardIsReadIntoTheNfcDialogAndABadCrcLeavesNoCard() {
        // Device NFC support, an existing adapter and an enabled adapter are all needed before
        // MainActivity handles a tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        SiteRule.logInAndRefresh();
        // Clears responses left over from earlier tests, since the queue is static.
        CardIsoDep.responses.clear();
        // The read is answered by the OK reply and then a file built by OpalCardReaderTest.file7.
        CardIsoDep.responses.addAll(Arrays.asList(CardIsoDep.OK, OpalCardReaderTest.file7(1234567, 8, 42, 2345, 17000, 500, 2, 3, 5)));
        MainActivity activity = launch(tap());
        SiteRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("nfc_opal_dialog") != null);
        DialogFragment nfc = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nfc_opal_dialog");
        // The dialog's fields are read from its decor view in this order and joined with '|'.
        assertEquals("3085220012345678|23.45|TAPPED ON TRANSFER|Bus @ 8:20 AM 18/7/2026 #42|5", texts(nfc.getDialog().getWindow().getDecorView(),
                R.id.card_number, R.id.balance_label, R.id.status_label, R.id.last_trip_label, R.id.journey_label));
        nfc.dismiss();
        RecyclerView list = container(activity).getView().findViewById(R.id.list);
        ViewGroup notices = list.getChildAt(0).findViewById(R.id.smart_container);
        // The first notice in the card list still asks for an NFC read after the dialog is
        // dismissed.
        assertEquals("Read your Opal card with NFC now", texts(notices.getChildAt(0), R.id.description));

        byte[] corrupt = OpalCardReaderTest.file7(1234567, 8, 42, 2345, 17000, 500, 2, 3, 5);
        // Flipping one bit of byte 5 corrupts the file, so the CRC check fails.
        corrupt[5] ^= 0x01;
        CardIsoDep.responses.addAll(Arrays.asList(CardIsoDep.OK, corrupt));
        // The second tap arrives through pause, newIntent and resume, as it does for an activity
        // already in front.
        current.pause().newIntent(tap()).resume();
        shadowOf(activity.getMainLooper()).idle();
        // After a failed read, the event has no journey and no dialog is shown.
        assertNull(activity.getNfcOpalEvent().getJourney());
        assertNull(activity.getFragmentManager().findFragmentByTag("nfc_opal_dialog"));
    }

    private static Intent tap() {
        // Mock tag with a four-byte id and a single tech entry; the empty Bundle is its extras.
        Tag tag = Tag.createMockTag(new byte[]{4, 1, 2, 3}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
