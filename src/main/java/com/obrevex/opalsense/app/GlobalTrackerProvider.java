/*
 * Supplies the global analytics Tracker: the static proxy asks AppModule.provideGlobalTracker,
 * which builds it from the global_tracker XML resource on first use and caches it, and a null
 * result raises a NullPointerException. get() simply forwards to the proxy.
 */
package com.obrevex.opalsense.app;

public final class GlobalTrackerProvider implements javax.inject.Provider {
    private final AppModule module;

    public GlobalTrackerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static GlobalTrackerProvider create(AppModule appModule) {
        return new GlobalTrackerProvider(appModule);
    }

    public static com.google.android.gms.analytics.Tracker proxyProvideGlobalTracker(AppModule appModule) {
        com.google.android.gms.analytics.Tracker provideGlobalTracker = appModule.provideGlobalTracker();
        dagger.internal.Preconditions.checkNotNull(provideGlobalTracker, "Cannot return null from a non-@Nullable @Provides method");
        return provideGlobalTracker;
    }

    @Override // javax.inject.Provider
    public com.google.android.gms.analytics.Tracker get() {
        return proxyProvideGlobalTracker(this.module);
    }
}
