/*
 * Sets the analytics Tracker field on an NfcOpalDialogFragment by direct assignment.
 */
package com.obrevex.opalsense.app.fragment;

import com.google.android.gms.analytics.Tracker;

public final class NfcOpalDialogFragmentInjector {
  public static void injectTracker(final NfcOpalDialogFragment target, Tracker tracker) {
    target.tracker = tracker;
  }
}
