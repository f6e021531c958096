package com.obrevex.opalsense.app;

/**
 * Adapts provideAppTracker to the provider interface.
 */
public final class AnalyticsTrackerProvider implements e.a.a_2 {
    private final AppModule module;

    public AnalyticsTrackerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static AnalyticsTrackerProvider create(AppModule appModule) {
        return new AnalyticsTrackerProvider(appModule);
    }

    /**
     * The module returns null when no app tracker could be built. The message rules out passing
     * that null on.
     */
    public static com.google.android.gms.analytics.k proxyProvideAppTracker(AppModule appModule) {
        com.google.android.gms.analytics.k provideAppTracker = appModule.provideAppTracker();
        d.a.b_2.c(provideAppTracker, "Cannot return null from a non-@Nullable @Provides method");
        return provideAppTracker;
    }

    @Override // e.a.a_2
    public com.google.android.gms.analytics.k get() {
        return proxyProvideAppTracker(this.module);
    }
}
