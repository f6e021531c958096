/*
 * Assigns dependencies straight into a LoginDialogFragment's fields: the UserPreferences go to
 * credentialsStore and the DataService to opalService. The two calls are independent, so they can
 * run in either order.
 */
package com.obrevex.opalsense.app.fragment;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.UserPreferences;

public final class LoginDialogFragmentInjector {
  public static void injectPreferences(final LoginDialogFragment target, UserPreferences preferences) {
    target.credentialsStore = preferences;
  }

  public static void injectApiService(final LoginDialogFragment target, DataService apiService) {
    target.opalService = apiService;
  }
}
