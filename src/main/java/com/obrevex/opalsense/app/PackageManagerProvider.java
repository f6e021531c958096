/*
 * Supplies the PackageManager from the module's stored Context: get() forwards to the static
 * proxy, which calls AppModule.providePackageManager and throws a NullPointerException on null.
 * DaggerAppComponent caches this provider, so the module is asked once and the result reused.
 */
package com.obrevex.opalsense.app;

import android.content.pm.PackageManager;

public final class PackageManagerProvider implements javax.inject.Provider {
    private final AppModule module;

    public PackageManagerProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static PackageManagerProvider create(AppModule appModule) {
        return new PackageManagerProvider(appModule);
    }

    public static PackageManager proxyProvidePackageManager(AppModule appModule) {
        PackageManager providePackageManager = appModule.providePackageManager();
        dagger.internal.Preconditions.checkNotNull(providePackageManager, "Cannot return null from a non-@Nullable @Provides method");
        return providePackageManager;
    }

    @Override // javax.inject.Provider
    public PackageManager get() {
        return proxyProvidePackageManager(this.module);
    }
}
