/*
 * Writes three dependencies directly into a MainFragment: preferences, engagementTracker, and the
 * DataService as cardService. Each call sets one field, so the order of calls does not matter.
 */
package com.obrevex.opalsense.app.fragment;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;

public final class MainFragmentInjector {
  public static void injectPreferences(final MainFragment target, UserPreferences preferences) {
    target.preferences = preferences;
  }

  public static void injectEngagementTracker(final MainFragment target, EngagementTracker engagementTracker) {
    target.engagementTracker = engagementTracker;
  }

  public static void injectApiService(final MainFragment target, DataService apiService) {
    target.cardService = apiService;
  }
}
