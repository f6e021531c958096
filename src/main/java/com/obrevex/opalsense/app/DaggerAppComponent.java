/*
 * Implements AppComponent by wiring one provider per dependency around a single AppModule. The
 * constructor runs initialize once to build the providers; most are wrapped in DoubleCheck so
 * their first result is cached and shared. Getters and the two field-injection helpers then pull
 * from those providers, so the bus, preferences, engagement tracker and data service are the same
 * instances for every caller of one component.
 */
package com.obrevex.opalsense.app;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.EngagementTrackerFactory;
import com.obrevex.opalsense.app.service.OpalSenseWidgetProvider;
import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.OpalWebClientProvider;
import com.obrevex.opalsense.app.service.SenseService;
import com.obrevex.opalsense.app.service.SenseServiceInjector;
import com.obrevex.opalsense.app.service.ServiceFactory;
import com.obrevex.opalsense.app.service.UserPreferences;
import com.obrevex.opalsense.app.service.UserPreferencesFactory;
import com.obrevex.opalsense.app.service.WidgetProviderAccessor;

public final class DaggerAppComponent implements AppComponent {
    private javax.inject.Provider<AlarmManager> alarmManagerProvider;
    private javax.inject.Provider<com.google.android.gms.analytics.Tracker> analyticsTrackerProvider;
    /**
     * Kept for getHandler, which calls the module directly instead of going through
     * handlerProvider.
     */
    private final AppModule appModule;
    private javax.inject.Provider<com.squareup.otto.Bus> clientProvider;
    private javax.inject.Provider<OpalWebClient> opalWebClientProvider;
    private javax.inject.Provider<com.obrevex.opalsense.app.dao.DaoSession> databaseProvider;
    private javax.inject.Provider<AccountManager> accountManagerProvider;
    private javax.inject.Provider<Context> contextProvider;
    private javax.inject.Provider<Handler> handlerProvider;
    private javax.inject.Provider<com.google.android.gms.common.api.GoogleApiClient> googleApiClientProvider;
    private javax.inject.Provider<PackageManager> packageManagerProvider;
    /**
     * Field names differ from their types: this one supplies UserPreferences, settingsProvider
     * supplies EngagementTracker and syncServiceProvider supplies DataService.
     */
    private javax.inject.Provider<UserPreferences> repositoryProvider;
    private javax.inject.Provider<EngagementTracker> settingsProvider;
    private javax.inject.Provider<DataService> syncServiceProvider;

    /**
     * One required input: build() throws IllegalStateException if appModule was never set, and
     * appModule() rejects null immediately.
     */
    public static final class Builder {
        private AppModule appModule;

        public AppComponent build() {
            dagger.internal.Preconditions.checkBuilderRequirement(this.appModule, AppModule.class);
            return new DaggerAppComponent(this.appModule);
        }

        public Builder appModule(AppModule appModule) {
            dagger.internal.Preconditions.checkNotNull(appModule);
            this.appModule = appModule;
            return this;
        }

        private Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: a provider passed into a factory must already be assigned, so the bus,
     * account manager, context, handler, API client and package manager providers come before
     * repositoryProvider, which itself precedes settingsProvider and syncServiceProvider. Moving
     * an assignment later would hand a null provider to a factory.
     */
    private void initialize(AppModule appModule) {
        // DoubleCheck.provider caches the first result, so one Bus is shared; without it each
        // get() would build a new Bus.
        this.clientProvider = dagger.internal.DoubleCheck.provider(ClientProvider.create(appModule));
        this.alarmManagerProvider = dagger.internal.DoubleCheck.provider(AlarmManagerProvider.create(appModule));
        // Taken from a shared factory instance rather than the module, so it does not depend on
        // AppModule.
        this.opalWebClientProvider = dagger.internal.DoubleCheck.provider(OpalWebClientProvider.getInstance());
        this.databaseProvider = dagger.internal.DoubleCheck.provider(DatabaseProvider.create(appModule));
        // Handler, AccountManager and Context are not cached; handler and context still come back
        // the same because the module returns stored fields, while AccountManager is looked up on
        // each get().
        this.handlerProvider = HandlerProvider.create(appModule);
        this.accountManagerProvider = AccountManagerProvider.create(appModule);
        this.contextProvider = ContextProvider.create(appModule);
        this.googleApiClientProvider = dagger.internal.DoubleCheck.provider(GoogleApiClientProvider.create(appModule));
        this.packageManagerProvider = dagger.internal.DoubleCheck.provider(PackageManagerProvider.create(appModule));
        this.repositoryProvider = dagger.internal.DoubleCheck.provider(UserPreferencesFactory.create(this.clientProvider, this.accountManagerProvider, this.contextProvider, this.handlerProvider, this.googleApiClientProvider, this.packageManagerProvider));
        this.analyticsTrackerProvider = dagger.internal.DoubleCheck.provider(AnalyticsTrackerProvider.create(appModule));
        this.settingsProvider = dagger.internal.DoubleCheck.provider(EngagementTrackerFactory.create(this.clientProvider, this.contextProvider, this.handlerProvider, this.repositoryProvider, this.analyticsTrackerProvider));
        // DataService draws on the web client, database session, bus, handler, preferences,
        // context and engagement tracker, so it shares these instances with the other consumers.
        this.syncServiceProvider = dagger.internal.DoubleCheck.provider(ServiceFactory.create(this.opalWebClientProvider, this.databaseProvider, this.clientProvider, this.handlerProvider, this.repositoryProvider, this.contextProvider, this.settingsProvider));
        dagger.internal.DoubleCheck.provider(LocationManagerProvider.create(appModule));
        dagger.internal.DoubleCheck.provider(GlobalTrackerProvider.create(appModule));
    }

    /**
     * Both providers cache, so every injected widget sees the same DataService and UserPreferences
     * as the rest of the component.
     */
    private OpalSenseWidgetProvider injectWidget2(OpalSenseWidgetProvider opalSenseWidgetProvider) {
        WidgetProviderAccessor.setCardRepository(opalSenseWidgetProvider, this.syncServiceProvider.get());
        WidgetProviderAccessor.setPreferences(opalSenseWidgetProvider, this.repositoryProvider.get());
        return opalSenseWidgetProvider;
    }

    /**
     * The first get() on any of these may build it and its own dependencies, such as opening the
     * database for DataService.
     */
    private SenseService injectService2(SenseService senseService) {
        SenseServiceInjector.setBus(senseService, this.clientProvider.get());
        SenseServiceInjector.setAlarmManager(senseService, this.alarmManagerProvider.get());
        SenseServiceInjector.setRepository(senseService, this.syncServiceProvider.get());
        SenseServiceInjector.setPreferences(senseService, this.repositoryProvider.get());
        return senseService;
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public com.squareup.otto.Bus getBus() {
        return this.clientProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public Handler getHandler() {
        // Reads the module's single Handler, the same instance handlerProvider would return.
        return HandlerProvider.proxyProvideHandler(this.appModule);
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public OpalWebClient getOpalWebClient() {
        return this.opalWebClientProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public EngagementTracker getEngagementTracker() {
        return this.settingsProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public DataService getDataService() {
        return this.syncServiceProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public com.google.android.gms.analytics.Tracker getTracker() {
        return this.analyticsTrackerProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public OpalSenseApp injectApp(OpalSenseApp opalSenseApp) {
        // Performs no assignments and returns the argument unchanged.
        return opalSenseApp;
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public OpalSenseWidgetProvider injectWidget(OpalSenseWidgetProvider opalSenseWidgetProvider) {
        injectWidget2(opalSenseWidgetProvider);
        return opalSenseWidgetProvider;
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public SenseService injectService(SenseService senseService) {
        injectService2(senseService);
        return senseService;
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public UserPreferences getPreferences() {
        return this.repositoryProvider.get();
    }

    private DaggerAppComponent(AppModule appModule) {
        this.appModule = appModule;
        initialize(appModule);
    }
}
