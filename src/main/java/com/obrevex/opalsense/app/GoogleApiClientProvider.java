package com.obrevex.opalsense.app;

/**
 * Adapts provideGoogleApiClient to the provider interface.
 */
public final class GoogleApiClientProvider implements e.a.a_2 {
    private final AppModule module;

    public GoogleApiClientProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static GoogleApiClientProvider create(AppModule appModule) {
        return new GoogleApiClientProvider(appModule);
    }

    /**
     * The message states the rule that the client must never come back null.
     */
    public static com.google.android.gms.common.api.f_2 proxyProvideGoogleApiClient(AppModule appModule) {
        com.google.android.gms.common.api.f_2 provideGoogleApiClient = appModule.provideGoogleApiClient();
        d.a.b_2.c(provideGoogleApiClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideGoogleApiClient;
    }

    @Override // e.a.a_2
    public com.google.android.gms.common.api.f_2 get() {
        return proxyProvideGoogleApiClient(this.module);
    }
}
