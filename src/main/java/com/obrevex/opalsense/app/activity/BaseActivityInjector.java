package com.obrevex.opalsense.app.activity;

import com.squareup.otto.Bus;

import com.google.android.gms.analytics.Tracker;

/**
 * Sets the two trackers that onPause, onResume and getTracker read.
 */
public final class BaseActivityInjector {
  public static void injectTracker(BaseActivity instance, Bus food) {
    instance.tracker = food;
  }

  public static void injectAnalyticsTracker(BaseActivity instance, Tracker food) {
    instance.analyticsTracker = food;
  }
}
