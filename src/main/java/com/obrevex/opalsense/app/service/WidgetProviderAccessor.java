/*
 * Static setters that write the widget provider's cardRepository and preferences fields directly,
 * letting outside code supply both dependencies.
 */
package com.obrevex.opalsense.app.service;

public final class WidgetProviderAccessor {
    public static void setCardRepository(OpalSenseWidgetProvider provider, DataService cardRepository) {
        provider.cardRepository = cardRepository;
    }
    public static void setPreferences(OpalSenseWidgetProvider provider, UserPreferences preferences) {
        provider.preferences = preferences;
    }
}
