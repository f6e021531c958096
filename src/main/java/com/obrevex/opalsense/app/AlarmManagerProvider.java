/*
 * Supplies AlarmManager: the static proxy calls AppModule.provideAlarmManager, which fetches the
 * system alarm service from the stored Context, and rejects a null result with a
 * NullPointerException. get() only forwards to that proxy, and DaggerAppComponent caches this
 * provider so the lookup runs once.
 */
package com.obrevex.opalsense.app;

import android.app.AlarmManager;

public final class AlarmManagerProvider implements javax.inject.Provider {
    private final AppModule module;

    public AlarmManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static AlarmManagerProvider create(AppModule appModule) {
        return new AlarmManagerProvider(appModule);
    }

    public static AlarmManager proxyProvideAlarmManager(AppModule appModule) {
        AlarmManager provideAlarmManager = appModule.provideAlarmManager();
        dagger.internal.Preconditions.checkNotNull(provideAlarmManager, "Cannot return null from a non-@Nullable @Provides method");
        return provideAlarmManager;
    }

    @Override // javax.inject.Provider
    public AlarmManager get() {
        return proxyProvideAlarmManager(this.module);
    }
}
