/*
 * Sets up process-wide state when the application starts: it initialises Joda-Time for Android,
 * fixes the default time zone, then builds the single AppComponent that getAppComponent returns.
 */
package com.obrevex.opalsense.app;

import org.joda.time.DateTimeZone;

public class OpalSenseApp extends androidx.multidex.MultiDexApplication {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("OpalSenseApp");
    private AppComponent appComponent;

    public AppComponent getAppComponent() {
        return this.appComponent;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        log.info("App {} {} starting...", 40, "4.1");
        net.danlew.android.joda.JodaTimeAndroid.init(this);
        // Set before the component is built, so date code without an explicit zone uses Sydney
        // time.
        DateTimeZone.setDefault(DateTimeZone.forID("Australia/Sydney"));
        // Built here on the main thread because AppModule creates a Handler; getAppComponent
        // returns null until this runs.
        AppModule appModule = new AppModule(getApplicationContext());
        com.obrevex.opalsense.app.DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
        builder.appModule(appModule);
        this.appComponent = builder.build();
        this.appComponent.injectApp(this);
    }
}
