/*
 * Plugs the app into the Android account system by returning the launch intent for MainActivity
 * when an account is added. Every other account operation, such as token, credential and feature
 * requests, returns null.
 */
package com.obrevex.opalsense.app.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrevex.opalsense.app.activity.MainActivity;

/**
 * Used only through the binder that AuthenticationService hands out. The system account manager
 * makes the calls, not app code.
 */
public class AppAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept so addAccount can build an explicit intent for MainActivity.
     */
    private final Context context;

    public AppAccountAuthenticator(Context context2) {
        super(context2);
        this.context = context2;
    }

    /**
     * Sends the caller to MainActivity instead of creating an account here. The "intent" key is
     * the one AccountManager looks for to launch a UI. The response object is passed as an extra
     * so the activity can report the result back to the caller. The open-login flag is set to true
     * on every call.
     */
    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        intent.putExtra("com.obrevex.opalsense.app.open-login", true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    /**
     * Returning null leaves credential confirmation unhandled. The same holds for each of the
     * following overrides.
     */
    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
