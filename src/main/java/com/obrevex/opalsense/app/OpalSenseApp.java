package com.obrevex.opalsense.app;

import org.joda.time.DateTimeZone;

public class OpalSenseApp extends b.m.b_2 {
    private static final h.b.b_2 log = h.b.c_2.e("OpalSenseApp");
    private AppComponent appComponent;

    public AppComponent getAppComponent() {
        return this.appComponent;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        log.d("App {} {} starting...", 40, "4.1");
        // Joda's time-zone data has to be set up before the default zone is changed on the next
        // line.
        net.danlew.android.joda.a_2.a(this);
        // Any Joda date computed without an explicit zone from here on uses Sydney time.
        DateTimeZone.D(DateTimeZone.f("Australia/Sydney"));
        AppModule appModule = new AppModule(getApplicationContext());
        com.obrevex.opalsense.app.DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
        builder.appModule(appModule);
        // getAppComponent returns null until this line has run in onCreate.
        this.appComponent = builder.build();
        this.appComponent.injectApp(this);
    }
}
