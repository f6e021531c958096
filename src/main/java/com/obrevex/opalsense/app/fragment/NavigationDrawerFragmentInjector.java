/*
 * Assigns UserPreferences to a NavigationDrawerFragment's preferences field and the DataService to
 * its cardRepository field. Each method sets exactly one field.
 */
package com.obrevex.opalsense.app.fragment;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.UserPreferences;

public final class NavigationDrawerFragmentInjector {
  public static void injectPreferences(final NavigationDrawerFragment target,
      UserPreferences preferences) {
    target.preferences = preferences;
  }

  public static void injectApiService(final NavigationDrawerFragment target,
      DataService apiService) {
    target.cardRepository = apiService;
  }
}
