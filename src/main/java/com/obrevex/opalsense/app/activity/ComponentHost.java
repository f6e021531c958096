package com.obrevex.opalsense.app.activity;

import android.content.DialogInterface;

import com.google.android.gms.analytics.k;

/**
 * This is what an activity exposes for injection, tracking and showing the login dialog.
 */
public interface ComponentHost {
  k getTracker();

  boolean isCreated();

  ActivityComponent getComponent();

  void showLoginDialog(DialogInterface.OnDismissListener dismissListener);
}
