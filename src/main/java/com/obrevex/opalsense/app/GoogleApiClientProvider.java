/*
 * Supplies a GoogleApiClient set up with the Auth credentials API: get() forwards to the static
 * proxy, which calls AppModule.provideGoogleApiClient and throws if it returns null. The module
 * builds a new, unconnected client per call, so sharing one depends on the caching wrapper in
 * DaggerAppComponent.
 */
package com.obrevex.opalsense.app;

public final class GoogleApiClientProvider implements javax.inject.Provider {
    private final AppModule module;

    public GoogleApiClientProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static GoogleApiClientProvider create(AppModule appModule) {
        return new GoogleApiClientProvider(appModule);
    }

    public static com.google.android.gms.common.api.GoogleApiClient proxyProvideGoogleApiClient(AppModule appModule) {
        com.google.android.gms.common.api.GoogleApiClient provideGoogleApiClient = appModule.provideGoogleApiClient();
        dagger.internal.Preconditions.checkNotNull(provideGoogleApiClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideGoogleApiClient;
    }

    @Override // javax.inject.Provider
    public com.google.android.gms.common.api.GoogleApiClient get() {
        return proxyProvideGoogleApiClient(this.module);
    }
}
