/*
 * Hands an analytics Tracker to a NewVersionDialogFragment by setting its tracker field.
 */
package com.obrevex.opalsense.app.fragment;

import com.google.android.gms.analytics.Tracker;

public final class NewVersionDialogFragmentInjector {
  public static void injectTracker(final NewVersionDialogFragment target, Tracker tracker) {
    target.tracker = tracker;
  }
}
