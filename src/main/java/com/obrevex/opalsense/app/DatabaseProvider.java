package com.obrevex.opalsense.app;

/**
 * Adapts provideDatabase to the provider interface.
 */
public final class DatabaseProvider implements e.a.a_2 {
    private final AppModule module;

    public DatabaseProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static DatabaseProvider create(AppModule appModule) {
        return new DatabaseProvider(appModule);
    }

    /**
     * The message states the rule that the session must never come back null.
     */
    public static com.obrevex.opalsense.app.dao.DaoSession proxyProvideDatabase(AppModule appModule) {
        com.obrevex.opalsense.app.dao.DaoSession provideDatabase = appModule.provideDatabase();
        d.a.b_2.c(provideDatabase, "Cannot return null from a non-@Nullable @Provides method");
        return provideDatabase;
    }

    @Override // e.a.a_2
    public com.obrevex.opalsense.app.dao.DaoSession get() {
        return proxyProvideDatabase(this.module);
    }
}
