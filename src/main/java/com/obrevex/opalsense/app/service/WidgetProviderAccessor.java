package com.obrevex.opalsense.app.service;

/**
 * Assigns fields directly, so it must stay in OpalSenseWidgetProvider's package.
 */
public final class WidgetProviderAccessor {
    public static void setWidgetState(OpalSenseWidgetProvider provider, WidgetState state) {
        provider.widgetState = state;
    }
    public static void setWidgetSettings(OpalSenseWidgetProvider provider, WidgetSettings settings) {
        provider.widgetSettings = settings;
    }
}
