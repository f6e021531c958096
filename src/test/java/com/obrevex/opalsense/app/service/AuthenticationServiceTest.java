/*
 * Binds AuthenticationService with the authenticator action and asks it to add an account of the
 * app's type. The Bundle it answers with must hold an intent for MainActivity, and starting
 * MainActivity with that intent must bring up the login dialog fragment once the main looper is
 * idle.
 */
package com.obrevex.opalsense.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {
    @Rule public SiteRule site = new SiteRule();

    @Test
    public void addAccountAnswersWithTheIntentThatOpensTheLoginDialog() throws Exception {
        // the account manager calls authenticators holding this permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
        Bundle[] answer = {null};
        // The answer is read straight after this call, so the test relies on onResult having run
        // before addAccount returns. onError is ignored, so an error shows up as a null answer
        // below.
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override public void onResult(Bundle result) { answer[0] = result; }
                    @Override public void onRequestContinued() {}
                    @Override public void onError(int code, String message) {}
                }, "com.obrevex.opalsense.app.account", null, null, new Bundle());

        // The answer carries the launch intent under AccountManager.KEY_INTENT.
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("login_dialog"));
    }
}
