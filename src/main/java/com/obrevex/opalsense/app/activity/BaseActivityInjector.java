package com.obrevex.opalsense.app.activity;

import c.b.a.b_2;

import com.google.android.gms.analytics.k;

/**
 * Sets the two trackers that onPause, onResume and getTracker read.
 */
public final class BaseActivityInjector {
  public static void injectTracker(BaseActivity instance, b_2 food) {
    instance.tracker = food;
  }

  public static void injectAnalyticsTracker(BaseActivity instance, k food) {
    instance.analyticsTracker = food;
  }
}
