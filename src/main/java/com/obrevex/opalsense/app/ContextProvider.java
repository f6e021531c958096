/*
 * Supplies the application Context held by AppModule: get() forwards to the static proxy, which
 * throws a NullPointerException if the module holds null. The module returns one stored field, so
 * every call yields the same Context without caching.
 */
package com.obrevex.opalsense.app;

import android.content.Context;

public final class ContextProvider implements javax.inject.Provider {
    private final AppModule module;

    public ContextProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static ContextProvider create(AppModule appModule) {
        return new ContextProvider(appModule);
    }

    public static Context proxyProvideContext(AppModule appModule) {
        Context provideContext = appModule.provideContext();
        dagger.internal.Preconditions.checkNotNull(provideContext, "Cannot return null from a non-@Nullable @Provides method");
        return provideContext;
    }

    @Override // javax.inject.Provider
    public Context get() {
        return proxyProvideContext(this.module);
    }
}
