/*
 * Supplies the module's Handler: get() and the static proxy both end in AppModule.provideHandler,
 * which returns the one Handler made in the module constructor, and a null result throws. No cache
 * is needed because the module already returns a stored instance.
 */
package com.obrevex.opalsense.app;

import android.os.Handler;

public final class HandlerProvider implements javax.inject.Provider {
    private final AppModule module;

    public HandlerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static HandlerProvider create(AppModule appModule) {
        return new HandlerProvider(appModule);
    }

    public static Handler proxyProvideHandler(AppModule appModule) {
        Handler provideHandler = appModule.provideHandler();
        dagger.internal.Preconditions.checkNotNull(provideHandler, "Cannot return null from a non-@Nullable @Provides method");
        return provideHandler;
    }

    @Override // javax.inject.Provider
    public Handler get() {
        return proxyProvideHandler(this.module);
    }
}
