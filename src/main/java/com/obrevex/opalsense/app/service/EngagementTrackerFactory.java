/*
 * Dagger-style provider for EngagementTracker. create wraps the five dependency providers, and
 * get() pulls one value from each and passes them to newInstance in constructor order. Each call
 * to get() builds a new tracker with its own counters cache state. Shared state exists only if the
 * supplied providers return shared objects, such as a single UserPreferences.
 */
package com.obrevex.opalsense.app.service;

import android.content.Context;
import android.os.Handler;

import com.squareup.otto.Bus;

import com.google.android.gms.analytics.Tracker;

import javax.inject.Provider;

public final class EngagementTrackerFactory implements Provider<EngagementTracker> {
    private final Provider<Bus> busProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<UserPreferences> preferencesProvider;
    private final Provider<Tracker> trackerProvider;

    /**
     * The providers are stored and not called here, so dependencies are resolved only when get()
     * is called.
     */
    public EngagementTrackerFactory(Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<UserPreferences> preferencesProvider, Provider<Tracker> trackerProvider) {
        this.busProvider = busProvider;
        this.contextProvider = contextProvider;
        this.handlerProvider = handlerProvider;
        this.preferencesProvider = preferencesProvider;
        this.trackerProvider = trackerProvider;
    }

    public static EngagementTrackerFactory create(Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<UserPreferences> preferencesProvider, Provider<Tracker> trackerProvider) {
        return new EngagementTrackerFactory(busProvider, contextProvider, handlerProvider, preferencesProvider, trackerProvider);
    }

    /**
     * Passes the arguments straight through. The bus and handler are accepted to match the
     * constructor, which does not store them.
     */
    public static EngagementTracker newInstance(Bus bus, Context context, Handler handler, UserPreferences preferences, Tracker analytics) {
        return new EngagementTracker(bus, context, handler, preferences, analytics);
    }

    @Override // javax.inject.Provider
    public EngagementTracker get() {
        return newInstance(this.busProvider.get(), this.contextProvider.get(), this.handlerProvider.get(), this.preferencesProvider.get(), this.trackerProvider.get());
    }
}
