package com.obrevex.opalsense.app;

/**
 * Adapts provideGlobalTracker to the provider interface.
 */
public final class GlobalTrackerProvider implements e.a.a_2 {
    private final AppModule module;

    public GlobalTrackerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static GlobalTrackerProvider create(AppModule appModule) {
        return new GlobalTrackerProvider(appModule);
    }

    /**
     * The module returns null when the tracker could not be built from R.xml.global_tracker. The
     * message rules that out here.
     */
    public static com.google.android.gms.analytics.k proxyProvideGlobalTracker(AppModule appModule) {
        com.google.android.gms.analytics.k provideGlobalTracker = appModule.provideGlobalTracker();
        d.a.b_2.c(provideGlobalTracker, "Cannot return null from a non-@Nullable @Provides method");
        return provideGlobalTracker;
    }

    @Override // e.a.a_2
    public com.google.android.gms.analytics.k get() {
        return proxyProvideGlobalTracker(this.module);
    }
}
