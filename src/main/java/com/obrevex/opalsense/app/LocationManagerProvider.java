/*
 * Supplies LocationManager: the static proxy calls AppModule.provideLocationManager, which fetches
 * the system location service from the stored Context, and rejects a null result with a
 * NullPointerException. get() forwards to the proxy, so each call repeats the lookup unless a
 * caching wrapper sits around it.
 */
package com.obrevex.opalsense.app;

import android.location.LocationManager;

public final class LocationManagerProvider implements javax.inject.Provider {
    private final AppModule module;

    public LocationManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static LocationManagerProvider create(AppModule appModule) {
        return new LocationManagerProvider(appModule);
    }

    public static LocationManager proxyProvideLocationManager(AppModule appModule) {
        LocationManager provideLocationManager = appModule.provideLocationManager();
        dagger.internal.Preconditions.checkNotNull(provideLocationManager, "Cannot return null from a non-@Nullable @Provides method");
        return provideLocationManager;
    }

    @Override // javax.inject.Provider
    public LocationManager get() {
        return proxyProvideLocationManager(this.module);
    }
}
