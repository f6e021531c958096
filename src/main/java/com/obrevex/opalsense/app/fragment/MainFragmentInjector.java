package com.obrevex.opalsense.app.fragment;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;

/**
 * Static setters that write each argument straight into a field of the target. Each call sets
 * exactly one field. The target must not be null.
 */
public final class MainFragmentInjector {
  public static void injectPreferences(final MainFragment target, UserPreferences preferences) {
    target.clock = preferences;
  }

  public static void injectTripHistory(final MainFragment target, EngagementTracker tripHistory) {
    target.preferences = tripHistory;
  }

  public static void injectApiService(final MainFragment target, DataService apiService) {
    target.cardService = apiService;
  }
}
