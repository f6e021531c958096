/*
 * Sets the DataService on a DownloadDialogFragment by assigning its dataService field directly.
 */
package com.obrevex.opalsense.app.fragment;

import com.obrevex.opalsense.app.service.DataService;

public final class DownloadDialogFragmentInjector {
  public static void injectApiService(final DownloadDialogFragment target, DataService apiService) {
    target.dataService = apiService;
  }
}
