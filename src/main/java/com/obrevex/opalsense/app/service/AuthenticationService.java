/*
 * Bound service that exposes the AppAccountAuthenticator binder to the system account manager,
 * creating the authenticator once when the service is created.
 */
package com.obrevex.opalsense.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service {
    /**
     * Static lock shared by all instances, guarding the one-time creation in onCreate.
     */
    private static final Object LOCK = new Object();
    private AppAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the Service lifecycle guarantees before
        // onBind.
        return this.authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (this.authenticator == null) {
                this.authenticator = new AppAccountAuthenticator(this);
            }
        }
    }
}
