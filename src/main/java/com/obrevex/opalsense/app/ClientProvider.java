package com.obrevex.opalsense.app;

/**
 * Adapts provideClient to the provider interface.
 */
public final class ClientProvider implements e.a.a_2 {
    private final AppModule module;

    public ClientProvider(AppModule appModule) {
        this.module = appModule;
    }

    public static ClientProvider create(AppModule appModule) {
        return new ClientProvider(appModule);
    }

    /**
     * A null result breaks the rule stated in the message.
     */
    public static c.b.a.b_2 proxyProvideClient(AppModule appModule) {
        c.b.a.b_2 provideClient = appModule.provideClient();
        d.a.b_2.c(provideClient, "Cannot return null from a non-@Nullable @Provides method");
        return provideClient;
    }

    @Override // e.a.a_2
    public c.b.a.b_2 get() {
        return proxyProvideClient(this.module);
    }
}
