/*
 * Constructing it only creates a Handler, which needs a Looper on the calling thread.
 */
package com.obrevex.opalsense.app.activity;

import android.app.Activity;
import android.os.Handler;

public class ActivityModule {

  public ActivityModule(Activity activity) {
    new Handler();
  }
}
