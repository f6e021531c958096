/*
 * Wraps shared preferences and the system AccountManager for the app. It offers typed pref reads
 * and writes, the sync interval, and card credentials. The constructor registers the instance on
 * the event bus, so its @Produce methods hand the current credentials to new subscribers.
 * saveCredentials writes the account and the username, then posts a CredentialsRequest through the
 * handler. Keys are plain strings shared with callers such as EngagementTracker and the widget.
 */
package com.obrevex.opalsense.app.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import com.google.android.gms.common.api.GoogleApiClient;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.CredentialsRequest;

/**
 * Wraps the private "OpalSensePrefs" file. The card number is stored there as "username", and the
 * PIN is kept as the AccountManager password.
 */
public class UserPreferences {
    private AccountManager accountManager;
    private SharedPreferences prefs;
    private Bus bus;
    /**
     * Read once at construction from the system feature list.
     */
    private boolean nfcAvailable;
    private Handler handler;

    public UserPreferences(Bus bus, AccountManager accountManager, Context context, Handler handler, GoogleApiClient apiClient, PackageManager packageManager) {
        // MODE_PRIVATE limits the file to this app.
        this.prefs = context.getSharedPreferences("OpalSensePrefs", Context.MODE_PRIVATE);
        this.bus = bus;
        this.accountManager = accountManager;
        this.handler = handler;
        this.nfcAvailable = packageManager.hasSystemFeature("android.hardware.nfc");
        // Registering here means any subscriber registered afterwards gets the producer values
        // immediately.
        bus.register(this);
    }

    private void notifyCredentialsChanged(Credentials credentials) {
        // The true flag marks this request as coming from a credentials change, unlike
        // produceCredentials, which posts false.
        this.bus.post(new CredentialsRequest(credentials, true));
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    // In seconds, never less than one hour
    public long getSyncFrequency() {
        long freq = Long.parseLong(getStringPref("sync_frequency", Long.toString(60 * 60 * 12)));
        if (freq < 60 * 60)
            return 60 * 60;
        return freq;
    }

    public String getStringPref(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public boolean isNfcAvailable() {
        return this.nfcAvailable;
    }

    @Produce
    public Credentials getCredentials() {
        String username = this.prefs.getString("username", null);
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        Credentials credentials = new Credentials();
        credentials.setCardNumber(username);
        credentials.setPin(this.accountManager.getPassword(new Account(credentials.getCardNumber(), "com.obrevex.opalsense.app.account")));
        return credentials;
    }

    public void putBooleanPref(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public void putLongPref(String key, long value) {
        // apply updates the in-memory values at once and writes to disk later, so a read straight
        // after sees the new value.
        this.prefs.edit().putLong(key, value).apply();
    }

    public void putStringPref(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    /**
     * Blanks the PIN on the account, adding the account first if it is absent. The saved username
     * is blanked too when clearUsername is true, and nothing happens at all without a saved
     * username.
     */
    public void clearCredentials(boolean clearUsername) {
        String username = this.prefs.getString("username", null);
        if (TextUtils.isEmpty(username)) {
            return;
        }
        Account account = new Account(username, "com.obrevex.opalsense.app.account");
        // Ensures the account exists before setPassword. The call's result is ignored, since an
        // existing account is fine here.
        this.accountManager.addAccountExplicitly(account, "", null);
        this.accountManager.setPassword(account, "");
        if (clearUsername) {
            // Writes an empty string instead of removing the key, and getCredentials treats that
            // as no user.
            this.prefs.edit().putString("username", "").apply();
        }
    }

    public void saveCredentials(final Credentials credentials) {
        Account account = new Account(credentials.getCardNumber(), "com.obrevex.opalsense.app.account");
        // false usually means the account already exists, so the PIN is still written by the
        // setPassword call below.
        if (!this.accountManager.addAccountExplicitly(account, credentials.getPin(), null)) {
            Log.w("UserPreferenceProvider", "addAccountExplicitly returned false");
        }
        this.accountManager.setPassword(account, credentials.getPin());
        this.prefs.edit().putString("username", credentials.getCardNumber()).apply();
        // Posted through the handler so the bus event is sent on that handler's thread and after
        // this method returns.
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                notifyCredentialsChanged(credentials);
            }
        });
    }

    @Produce
    public CredentialsRequest produceCredentials() {
        Credentials credentials = getCredentials();
        if (credentials == null || TextUtils.isEmpty(credentials.getPin())) {
            return null;
        }
        return new CredentialsRequest(credentials, false);
    }
}
