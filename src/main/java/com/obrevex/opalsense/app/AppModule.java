/*
 * Builds the objects the component graph hands out, all from one application Context captured at
 * construction: system services, a fresh event bus, the on-disk database session, a
 * credentials-API client and analytics trackers. The provider classes call its package-private
 * methods, and DaggerAppComponent decides which results are cached. Trackers are cached here, in a
 * plain map guarded by the synchronized getTracker.
 */
package com.obrevex.opalsense.app;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AppModule {
    protected Context context;
    /**
     * Created in the constructor, so it is tied to the Looper of the thread that builds the
     * module; provideHandler returns this same instance on every call.
     */
    protected Handler handler;
    HashMap<TrackerType, com.google.android.gms.analytics.Tracker> trackers = new HashMap<>();

    /**
     * Must run on a thread with a Looper, because new Handler() with no arguments throws
     * otherwise; OpalSenseApp builds the module in onCreate on the main thread.
     */
    public AppModule(Context context) {
        this.context = context;
        this.handler = new Handler();
    }

    public static FirebaseAnalytics provideFirebaseAnalytics(Context context) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("environment", "production");
        return analytics;
    }

    /**
     * Lazily builds at most one Tracker per type and caches it; synchronized because the map is a
     * plain HashMap. A null type matches neither branch, so nothing is stored and the final get
     * returns null.
     */
    synchronized com.google.android.gms.analytics.Tracker getTracker(TrackerType trackerType) {
        if (!this.trackers.containsKey(trackerType)) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this.context);
            com.google.android.gms.analytics.Tracker tracker;
            if (trackerType == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = null;
            }
            if (tracker != null) {
                // Both tracker kinds get this custom dimension before caching, so later hits from
                // either tracker carry it.
                tracker.set("&cd1", "production");
                this.trackers.put(trackerType, tracker);
            }
        }
        return this.trackers.get(trackerType);
    }

    AlarmManager provideAlarmManager() {
        return (AlarmManager) this.context.getSystemService("alarm");
    }

    com.squareup.otto.Bus provideClient() {
        return new com.squareup.otto.Bus();
    }

    LocationManager provideLocationManager() {
        return (LocationManager) this.context.getSystemService("location");
    }

    PackageManager providePackageManager() {
        return this.context.getPackageManager();
    }

    AccountManager provideAccountManager() {
        return AccountManager.get(this.context);
    }

    com.google.android.gms.analytics.Tracker provideAppTracker() {
        return getTracker(TrackerType.APP_TRACKER);
    }

    Context provideContext() {
        return this.context;
    }

    /**
     * Each call opens a new helper and session on opalsense.db; DaggerAppComponent caches the
     * result so one session serves the whole component.
     */
    com.obrevex.opalsense.app.dao.DaoSession provideDatabase() {
        SQLiteDatabase writableDatabase = new com.obrevex.opalsense.app.dao.DaoMaster.OpenHelper(this.context, "opalsense.db", null).getWritableDatabase();
        return new com.obrevex.opalsense.app.dao.DaoMaster(writableDatabase).newSession();
    }

    com.google.android.gms.analytics.Tracker provideGlobalTracker() {
        return getTracker(TrackerType.GLOBAL_TRACKER);
    }

    com.google.android.gms.common.api.GoogleApiClient provideGoogleApiClient() {
        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(this.context);
        builder.addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API);
        return builder.build();
    }

    Handler provideHandler() {
        return this.handler;
    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER
    }
}
