/*
 * Hands out a fresh OpalWebClient on each get or newClient call, so no cookies or login state are
 * shared; the provider itself is a lazily created singleton.
 */
package com.obrevex.opalsense.app.service;

public final class OpalWebClientProvider implements javax.inject.Provider {
    public static OpalWebClientProvider getInstance() {
        return OpalWebClientProvider.InstanceHolder.INSTANCE;
    }
    @Override
    public OpalWebClient get() {
        return newClient();
    }
    public static OpalWebClient newClient() {
        return new OpalWebClient();
    }
    private static final class InstanceHolder {
        private static final OpalWebClientProvider INSTANCE = new OpalWebClientProvider();
    }
}
