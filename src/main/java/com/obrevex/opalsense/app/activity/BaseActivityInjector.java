package com.obrevex.opalsense.app.activity;

import com.squareup.otto.Bus;

import com.google.android.gms.analytics.Tracker;

/**
 * Sets the bus and the tracker that onPause, onResume and getTracker read.
 */
public final class BaseActivityInjector {
  public static void injectBus(BaseActivity instance, Bus bus) {
    instance.bus = bus;
  }

  public static void injectAnalyticsTracker(BaseActivity instance, Tracker food) {
    instance.analyticsTracker = food;
  }
}
