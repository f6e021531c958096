package com.obrevex.opalsense.app.service;

import android.content.Context;
import android.os.Handler;

import c.b.a.b_2;

import com.obrevex.opalsense.app.dao.DaoSession;

import e.a.a_2;

/**
 * The DataService factory.
 */
public final class ServiceFactory implements a_2<DataService> {
    private final a_2<OpalWebClient> settingsProvider;
    private final a_2<DaoSession> cardDaoProvider;
    private final a_2<b_2> clientProvider;
    private final a_2<Handler> handlerProvider;
    private final a_2<UserPreferences> stateProvider;
    private final a_2<Context> contextProvider;
    private final a_2<EngagementTracker> notifierProvider;

    public ServiceFactory(a_2<OpalWebClient> settingsProvider,
                          a_2<DaoSession> cardDaoProvider,
                          a_2<b_2> clientProvider,
                          a_2<Handler> handlerProvider,
                          a_2<UserPreferences> stateProvider,
                          a_2<Context> contextProvider,
                          a_2<EngagementTracker> notifierProvider) {
        this.settingsProvider = settingsProvider;
        this.cardDaoProvider = cardDaoProvider;
        this.clientProvider = clientProvider;
        this.handlerProvider = handlerProvider;
        this.stateProvider = stateProvider;
        this.contextProvider = contextProvider;
        this.notifierProvider = notifierProvider;
    }

    /**
     * Static form of the constructor; the argument order matches the constructor and the fields
     * exactly.
     */
    public static ServiceFactory create(a_2<OpalWebClient> settingsProvider,
                                   a_2<DaoSession> cardDaoProvider,
                                   a_2<b_2> clientProvider,
                                   a_2<Handler> handlerProvider,
                                   a_2<UserPreferences> stateProvider,
                                   a_2<Context> contextProvider,
                                   a_2<EngagementTracker> notifierProvider) {
        return new ServiceFactory(settingsProvider,
                cardDaoProvider,
                clientProvider,
                handlerProvider,
                stateProvider,
                contextProvider,
                notifierProvider);
    }

    /**
     * Builds a DataService from values already in hand; the argument order must match the
     * DataService constructor.
     */
    public static DataService newInstance(OpalWebClient settings,
                                DaoSession cardDao,
                                b_2 client,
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

    /**
     * Calls every provider again and creates a new DataService on each call, so nothing here is
     * cached or shared between callers.
     */
    @Override
    public DataService get() {
        return newInstance(settingsProvider.get(),
                cardDaoProvider.get(),
                clientProvider.get(),
                handlerProvider.get(),
                stateProvider.get(),
                contextProvider.get(),
                notifierProvider.get());
    }
}
