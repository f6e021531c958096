package com.obrevex.opalsense.app;

import android.location.LocationManager;

/**
 * Adapts provideLocationManager to the provider interface.
 */
public final class LocationManagerProvider implements e.a.a_2 {
    private final AppModule module;

    public LocationManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static LocationManagerProvider create(AppModule appModule) {
        return new LocationManagerProvider(appModule);
    }

    /**
     * The message states the rule that a location manager must never come back null.
     */
    public static LocationManager proxyProvideLocationManager(AppModule appModule) {
        LocationManager provideLocationManager = appModule.provideLocationManager();
        d.a.b_2.c(provideLocationManager, "Cannot return null from a non-@Nullable @Provides method");
        return provideLocationManager;
    }

    @Override // e.a.a_2
    public LocationManager get() {
        return proxyProvideLocationManager(this.module);
    }
}
