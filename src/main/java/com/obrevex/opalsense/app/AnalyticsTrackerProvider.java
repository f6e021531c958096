/*
 * Supplies the app-level analytics Tracker: get() calls the static proxy, which asks
 * AppModule.provideAppTracker and throws a NullPointerException if no tracker comes back.
 */
package com.obrevex.opalsense.app;

public final class AnalyticsTrackerProvider implements javax.inject.Provider {
    private final AppModule module;

    public AnalyticsTrackerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static AnalyticsTrackerProvider create(AppModule appModule) {
        return new AnalyticsTrackerProvider(appModule);
    }

    /**
     * AppModule caches trackers per type, so repeated calls return the Tracker built for
     * APP_TRACKER on the first call.
     */
    public static com.google.android.gms.analytics.Tracker proxyProvideAppTracker(AppModule appModule) {
        com.google.android.gms.analytics.Tracker provideAppTracker = appModule.provideAppTracker();
        dagger.internal.Preconditions.checkNotNull(provideAppTracker, "Cannot return null from a non-@Nullable @Provides method");
        return provideAppTracker;
    }

    @Override // javax.inject.Provider
    public com.google.android.gms.analytics.Tracker get() {
        return proxyProvideAppTracker(this.module);
    }
}
