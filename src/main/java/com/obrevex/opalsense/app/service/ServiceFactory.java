/*
 * Builds DataService objects for a dependency-injection graph. The factory holds one Provider per
 * constructor argument. On each get it pulls a value from every provider and passes them in a
 * fixed order to newInstance, which constructs the DataService. Nothing is resolved when the
 * factory itself is created; providers are only consulted inside get.
 */
package com.obrevex.opalsense.app.service;

import android.content.Context;
import android.os.Handler;

import com.squareup.otto.Bus;

import com.obrevex.opalsense.app.dao.DaoSession;

import javax.inject.Provider;

/**
 * The DataService factory.
 */
public final class ServiceFactory implements Provider<DataService> {
    /**
     * Go by each field's Provider type, not its name: this one supplies the OpalWebClient, which
     * is passed first to DataService.
     */
    private final Provider<OpalWebClient> settingsProvider;
    private final Provider<DaoSession> cardDaoProvider;
    private final Provider<Bus> clientProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<UserPreferences> stateProvider;
    private final Provider<Context> contextProvider;
    private final Provider<EngagementTracker> notifierProvider;

    /**
     * Only stores the providers; none is called here, so a provider that fails only shows up on
     * the first get.
     */
    public ServiceFactory(Provider<OpalWebClient> settingsProvider,
                          Provider<DaoSession> cardDaoProvider,
                          Provider<Bus> clientProvider,
                          Provider<Handler> handlerProvider,
                          Provider<UserPreferences> stateProvider,
                          Provider<Context> contextProvider,
                          Provider<EngagementTracker> notifierProvider) {
        this.settingsProvider = settingsProvider;
        this.cardDaoProvider = cardDaoProvider;
        this.clientProvider = clientProvider;
        this.handlerProvider = handlerProvider;
        this.stateProvider = stateProvider;
        this.contextProvider = contextProvider;
        this.notifierProvider = notifierProvider;
    }

    /**
     * Static equivalent of the constructor, taking the same arguments in the same order.
     */
    public static ServiceFactory create(Provider<OpalWebClient> settingsProvider,
                                   Provider<DaoSession> cardDaoProvider,
                                   Provider<Bus> clientProvider,
                                   Provider<Handler> handlerProvider,
                                   Provider<UserPreferences> stateProvider,
                                   Provider<Context> contextProvider,
                                   Provider<EngagementTracker> notifierProvider) {
        return new ServiceFactory(settingsProvider,
                cardDaoProvider,
                clientProvider,
                handlerProvider,
                stateProvider,
                contextProvider,
                notifierProvider);
    }

    /**
     * Builds a DataService straight from already resolved values, with no providers involved;
     * every call returns a new object.
     */
    public static DataService newInstance(OpalWebClient settings,
                                DaoSession cardDao,
                                Bus client,
                                Handler handler,
                                UserPreferences state,
                                Context context,
                                EngagementTracker notifier) {
        return new DataService(settings,
                cardDao,
                client,
                handler,
                state,
                context,
                notifier);
    }

    @Override
    public DataService get() {
        // Each get calls every provider once, in this order, and builds a new DataService. Whether
        // the arguments are shared between calls depends only on how each provider is scoped.
        return newInstance(settingsProvider.get(),
                cardDaoProvider.get(),
                clientProvider.get(),
                handlerProvider.get(),
                stateProvider.get(),
                contextProvider.get(),
                notifierProvider.get());
    }
}
