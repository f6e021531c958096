/*
 * Contract BaseActivity fulfils so other code can reach the tracker, creation state, component and
 * login dialog.
 */
package com.obrevex.opalsense.app.activity;

import android.content.DialogInterface;

import com.google.android.gms.analytics.Tracker;

public interface ComponentHost {
  Tracker getTracker();

  boolean isCreated();

  ActivityComponent getComponent();

  void showLoginDialog(DialogInterface.OnDismissListener dismissListener);
}
