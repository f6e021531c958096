/*
 * Dagger-style provider for UserPreferences. create wraps the six dependency providers, and get()
 * resolves one value from each and calls newInstance. Each get() builds a new UserPreferences that
 * registers itself on the bus, so callers that need one shared instance must scope this provider.
 * Note that the constructor parameters start with the bus provider, while the field order differs.
 */
package com.obrevex.opalsense.app.service;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.squareup.otto.Bus;

import com.google.android.gms.common.api.GoogleApiClient;

import javax.inject.Provider;

public final class UserPreferencesFactory implements Provider<UserPreferences> {
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<Bus> busProvider;
    private final Provider<Context> contextProvider;
    private final Provider<GoogleApiClient> apiProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<PackageManager> packageManagerProvider;

    /**
     * The providers are stored without being called, so nothing is resolved until get().
     */
    public UserPreferencesFactory(Provider<Bus> busProvider, Provider<AccountManager> accountManagerProvider, Provider<Context> contextProvider,
                                  Provider<Handler> handlerProvider, Provider<GoogleApiClient> apiProvider, Provider<PackageManager> packageManagerProvider) {
        this.busProvider = busProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.contextProvider = contextProvider;
        this.handlerProvider = handlerProvider;
        this.apiProvider = apiProvider;
        this.packageManagerProvider = packageManagerProvider;
    }

    public static UserPreferencesFactory create(Provider<Bus> busProvider, Provider<AccountManager> accountManagerProvider, Provider<Context> contextProvider,
                                                Provider<Handler> handlerProvider, Provider<GoogleApiClient> apiProvider, Provider<PackageManager> packageManagerProvider) {
        return new UserPreferencesFactory(busProvider, accountManagerProvider, contextProvider, handlerProvider, apiProvider, packageManagerProvider);
    }

    /**
     * The GoogleApiClient is accepted to match the constructor, which does not store it.
     */
    public static UserPreferences newInstance(Bus bus, AccountManager accountManager, Context context,
                                              Handler handler, GoogleApiClient apiClient, PackageManager packageManager) {
        return new UserPreferences(bus, accountManager, context, handler, apiClient, packageManager);
    }

    @Override // javax.inject.Provider
    public UserPreferences get() {
        // The arguments are passed in the constructor's order: bus, account manager, context,
        // handler, API client, package manager.
        return newInstance(this.busProvider.get(), this.accountManagerProvider.get(), this.contextProvider.get(), this.handlerProvider.get(), this.apiProvider.get(), this.packageManagerProvider.get());
    }
}
