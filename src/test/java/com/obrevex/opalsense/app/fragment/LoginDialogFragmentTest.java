/*
 * Opens the login dialog from MainActivity's welcome screen and checks that the OK button is
 * enabled only when the chosen panel's fields are filled. A refused login shows the site's
 * message, clears the password and saves nothing. A good login stores the password in
 * AccountManager and the username in preferences, then shows the card screen. The last part
 * presses back while a card-number login is still in flight and lets the late result run against a
 * dialog that is already gone.
 */
package com.obrevex.opalsense.app.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.activity.MainActivity;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogFragmentTest {
    @Rule public SiteRule site = new SiteRule();

    private MainActivity activity;

    private AlertDialog openLogin() {
        // Without a saved login the container shows WelcomeFragment, whose login button opens the
        // dialog.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SiteRule.waitFor(() -> container() instanceof WelcomeFragment);
        container().getView().findViewById(R.id.login_button).performClick();
        SiteRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("login_dialog") != null);
        return (AlertDialog) ((LoginDialogFragment) activity.getFragmentManager().findFragmentByTag("login_dialog")).getDialog();
    }

    private Fragment container() {
        return activity.getFragmentManager().findFragmentByTag("container");
    }

    private static EditText field(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static String status(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void refusedLoginShowsSiteMessageAndClearsPasswordThenGoodLoginSavesItAndShowsTheCard() {
        AlertDialog dialog = openLogin();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.registered_panel).getVisibility());
        // OK stays disabled until both the username and the password are non-empty.
        assertFalse(ok.isEnabled());
        field(dialog, R.id.username).setText(SiteRule.USER);
        assertFalse(ok.isEnabled());
        field(dialog, R.id.password).setText("wrong");
        assertTrue(ok.isEnabled());

        ok.performClick();
        String refused = "The username or password you have entered does not match our records";
        SiteRule.waitFor(() -> refused.equals(status(dialog)));
        assertEquals("", field(dialog, R.id.password).getText().toString());
        assertNull(SiteRule.app().getPreferences().getStringPref("username", null));

        field(dialog, R.id.password).setText(SiteRule.PASSWORD);
        ok.performClick();
        // the card screen shows with the first stored card; the refresh goes on to the second
        SiteRule.waitFor(() -> container() instanceof MainFragment && SiteRule.app().getDataService().statusEvent().getErrorCode() != 2);
        assertFalse(dialog.isShowing());
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The password is stored on the account itself, under the app's account type.
        assertEquals(SiteRule.PASSWORD, accounts.getPassword(new Account(SiteRule.USER, "com.obrevex.opalsense.app.account")));
        assertEquals(SiteRule.USER, SiteRule.app().getPreferences().getStringPref("username", null));
        assertEquals(2, SiteRule.app().getDataService().loadCards().size());
    }

    @Test
    public void cardNumberPanelEnablesOkForNumberAndSecurityNumberAndIsRefused() throws InterruptedException {
        AlertDialog dialog = openLogin();
        dialog.findViewById(R.id.unregistered_radio).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unregistered_panel).getVisibility());
        field(dialog, R.id.card_number).setText("3085 2200 1234 5678");
        // A number in spaced groups alone does not enable OK; the security number is needed too.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field(dialog, R.id.card_ssn).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SiteRule.waitFor(() -> status(dialog).contains("no longer supports unregistered cards"));
        assertNull(SiteRule.app().getPreferences().getStringPref("username", null));

        // back while a login runs: the site answers once the dialog is gone, and the result finds it gone
        Dispatcher network = ((OkHttpClient) ReflectionHelpers.getField(SiteRule.app().getOpalWebClient(), "httpClient")).dispatcher();
        // OkHttp's Dispatcher synchronizes on itself, so while this thread holds its monitor,
        // network threads that need the dispatcher wait. The click, the back press and the idle
        // therefore all finish before that work can go on.
        synchronized (network) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("login_dialog"));
        // Waits up to 20 seconds for the late login result to post work to the main looper, then
        // runs it. The test passes if handling a result for a dialog that has been removed throws
        // nothing.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
