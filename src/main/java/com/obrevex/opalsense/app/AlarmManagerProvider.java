package com.obrevex.opalsense.app;

import android.app.AlarmManager;

/**
 * Adapts provideAlarmManager to the provider interface.
 */
public final class AlarmManagerProvider implements e.a.a_2 {
    private final AppModule module;

    public AlarmManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static AlarmManagerProvider create(AppModule appModule) {
        return new AlarmManagerProvider(appModule);
    }

    /**
     * The message states the rule that this value must never be null.
     */
    public static AlarmManager proxyProvideAlarmManager(AppModule appModule) {
        AlarmManager provideAlarmManager = appModule.provideAlarmManager();
        d.a.b_2.c(provideAlarmManager, "Cannot return null from a non-@Nullable @Provides method");
        return provideAlarmManager;
    }

    @Override // e.a.a_2
    public AlarmManager get() {
        return proxyProvideAlarmManager(this.module);
    }
}
