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

/**
 * Holds one provider per dependency. The handler, account manager and context providers are not
 * wrapped, so each get() on them calls the module again.
 */
public final class DaggerAppComponent implements AppComponent {
    private e.a.a_2<AlarmManager> alarmManagerProvider;
    private e.a.a_2<com.google.android.gms.analytics.k> analyticsTrackerProvider;
    private final AppModule appModule;
    private e.a.a_2<c.b.a.b_2> clientProvider;
    private e.a.a_2<OpalWebClient> opalWebClientProvider;
    private e.a.a_2<com.obrevex.opalsense.app.dao.DaoSession> databaseProvider;
    private e.a.a_2<AccountManager> accountManagerProvider;
    private e.a.a_2<Context> contextProvider;
    private e.a.a_2<Handler> handlerProvider;
    private e.a.a_2<com.google.android.gms.common.api.f_2> googleApiClientProvider;
    private e.a.a_2<PackageManager> packageManagerProvider;
    private e.a.a_2<UserPreferences> repositoryProvider;
    private e.a.a_2<EngagementTracker> settingsProvider;
    private e.a.a_2<DataService> syncServiceProvider;

    public static final class Builder {
        private AppModule appModule;

        public AppComponent build() {
            // The module has to be set before build(), because every provider reads from it.
            d.a.b_2.a(this.appModule, AppModule.class);
            return new DaggerAppComponent(this.appModule);
        }

        public Builder appModule(AppModule appModule) {
            d.a.b_2.b(appModule);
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
     * Order matters. Each provider field is passed by its current value, so it must be assigned
     * before any factory that takes it. For example, repositoryProvider comes before
     * settingsProvider and syncServiceProvider.
     */
    private void initialize(AppModule appModule) {
        this.clientProvider = d.a.a_2.a(ClientProvider.create(appModule));
        this.alarmManagerProvider = d.a.a_2.a(AlarmManagerProvider.create(appModule));
        // This is the only provider here that takes no module.
        this.opalWebClientProvider = d.a.a_2.a(OpalWebClientProvider.getInstance());
        this.databaseProvider = d.a.a_2.a(DatabaseProvider.create(appModule));
        // These three are left unwrapped. Each get() calls the module directly.
        this.handlerProvider = HandlerProvider.create(appModule);
        this.accountManagerProvider = AccountManagerProvider.create(appModule);
        this.contextProvider = ContextProvider.create(appModule);
        this.googleApiClientProvider = d.a.a_2.a(GoogleApiClientProvider.create(appModule));
        this.packageManagerProvider = d.a.a_2.a(PackageManagerProvider.create(appModule));
        this.repositoryProvider = d.a.a_2.a(UserPreferencesFactory.create(this.clientProvider, this.accountManagerProvider, this.contextProvider, this.handlerProvider, this.googleApiClientProvider, this.packageManagerProvider));
        this.analyticsTrackerProvider = d.a.a_2.a(AnalyticsTrackerProvider.create(appModule));
        this.settingsProvider = d.a.a_2.a(EngagementTrackerFactory.create(this.clientProvider, this.contextProvider, this.handlerProvider, this.repositoryProvider, this.analyticsTrackerProvider));
        this.syncServiceProvider = d.a.a_2.a(ServiceFactory.create(this.opalWebClientProvider, this.databaseProvider, this.clientProvider, this.handlerProvider, this.repositoryProvider, this.contextProvider, this.settingsProvider));
        d.a.a_2.a(LocationManagerProvider.create(appModule));
        d.a.a_2.a(GlobalTrackerProvider.create(appModule));
    }

    /**
     * Both widget fields come from the same providers the rest of the graph uses.
     */
    private OpalSenseWidgetProvider injectWidget2(OpalSenseWidgetProvider opalSenseWidgetProvider) {
        WidgetProviderAccessor.setWidgetState(opalSenseWidgetProvider, this.syncServiceProvider.get());
        WidgetProviderAccessor.setWidgetSettings(opalSenseWidgetProvider, this.repositoryProvider.get());
        return opalSenseWidgetProvider;
    }

    private SenseService injectService2(SenseService senseService) {
        SenseServiceInjector.setBus(senseService, this.clientProvider.get());
        SenseServiceInjector.setAlarmManager(senseService, this.alarmManagerProvider.get());
        // The repository slot receives the DataService, and the preferences slot receives
        // UserPreferences.
        SenseServiceInjector.setRepository(senseService, this.syncServiceProvider.get());
        SenseServiceInjector.setPreferences(senseService, this.repositoryProvider.get());
        return senseService;
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public c.b.a.b_2 getClient() {
        return this.clientProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public Handler getHandler() {
        // This bypasses handlerProvider and calls the module directly. The result is the same,
        // because the module returns the Handler it created in its constructor.
        return HandlerProvider.proxyProvideHandler(this.appModule);
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public OpalWebClient getServiceHelper() {
        return this.opalWebClientProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public EngagementTracker getSyncHelper() {
        return this.settingsProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public DataService getSettings() {
        return this.syncServiceProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public com.google.android.gms.analytics.k getTracker() {
        return this.analyticsTrackerProvider.get();
    }

    @Override // com.obrevex.opalsense.app.AppComponent
    public OpalSenseApp injectApp(OpalSenseApp opalSenseApp) {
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
    public UserPreferences getRepository() {
        return this.repositoryProvider.get();
    }

    /**
     * Stores the module first, then builds every provider from it.
     */
    private DaggerAppComponent(AppModule appModule) {
        this.appModule = appModule;
        initialize(appModule);
    }
}
