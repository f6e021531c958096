/*
 * Supplies the Otto event bus by calling AppModule.provideClient through the static proxy and
 * rejecting null. The module creates a new Bus on every call, so one shared bus depends on
 * DaggerAppComponent caching this provider.
 */
package com.obrevex.opalsense.app;

public final class ClientProvider implements javax.inject.Provider {
    private final AppModule module;

    public ClientProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static ClientProvider create(AppModule appModule) {
        return new ClientProvider(appModule);
    }

    public static com.squareup.otto.Bus proxyProvideClient(AppModule appModule) {
        com.squareup.otto.Bus provideClient = appModule.provideClient();
        dagger.internal.Preconditions.checkNotNull(provideClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideClient;
    }

    @Override // javax.inject.Provider
    public com.squareup.otto.Bus get() {
        return proxyProvideClient(this.module);
    }
}
