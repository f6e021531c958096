/*
 * Supplies the database session by calling AppModule.provideDatabase, which opens opalsense.db
 * writable and starts a new session, then rejects null. Each get() repeats that work, so the
 * component wraps this provider in DoubleCheck to keep one session.
 */
package com.obrevex.opalsense.app;

public final class DatabaseProvider implements javax.inject.Provider {
    private final AppModule module;

    public DatabaseProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static DatabaseProvider create(AppModule appModule) {
        return new DatabaseProvider(appModule);
    }

    public static com.obrevex.opalsense.app.dao.DaoSession proxyProvideDatabase(AppModule appModule) {
        com.obrevex.opalsense.app.dao.DaoSession provideDatabase = appModule.provideDatabase();
        dagger.internal.Preconditions.checkNotNull(provideDatabase, "Cannot return null from a non-@Nullable @Provides method");
        return provideDatabase;
    }

    @Override // javax.inject.Provider
    public com.obrevex.opalsense.app.dao.DaoSession get() {
        return proxyProvideDatabase(this.module);
    }
}
