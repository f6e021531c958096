package com.obrevex.opalsense.app.service;

/**
 * Assigns fields directly, so it must stay in OpalSenseWidgetProvider's package.
 */
public final class WidgetProviderAccessor {
    public static void setWidgetState(OpalSenseWidgetProvider provider, DataService state) {
        provider.cardRepository = state;
    }
    public static void setWidgetSettings(OpalSenseWidgetProvider provider, UserPreferences settings) {
        provider.preferences = settings;
    }
}
