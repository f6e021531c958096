/*
 * Supplies the platform AccountManager: get() forwards to the static proxy, which asks
 * AppModule.provideAccountManager for the instance and throws a NullPointerException if that is
 * null. DaggerAppComponent does not wrap this provider in a cache, so every get() repeats the
 * AccountManager.get lookup on the module's Context.
 */
package com.obrevex.opalsense.app;

import android.accounts.AccountManager;

public final class AccountManagerProvider implements javax.inject.Provider {
    private final AppModule module;

    public AccountManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static AccountManagerProvider create(AppModule appModule) {
        return new AccountManagerProvider(appModule);
    }

    public static AccountManager proxyProvideAccountManager(AppModule appModule) {
        AccountManager provideAccountManager = appModule.provideAccountManager();
        dagger.internal.Preconditions.checkNotNull(provideAccountManager, "Cannot return null from a non-@Nullable @Provides method");
        return provideAccountManager;
    }

    @Override // javax.inject.Provider
    public AccountManager get() {
        return proxyProvideAccountManager(this.module);
    }
}
