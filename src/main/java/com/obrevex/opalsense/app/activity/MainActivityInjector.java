/*
 * Static setters that write a DataService, Handler, EngagementTracker and UserPreferences into
 * non-private MainActivity fields. Method names differ from the fields they fill, for example
 * injectSyncService sets notificationHelper, and the class must stay in MainActivity's package.
 */
package com.obrevex.opalsense.app.activity;

import android.os.Handler;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;

public final class MainActivityInjector {
  public static void injectSettingsStore(MainActivity instance, DataService food) {
    instance.syncManager = food;
  }

  public static void injectHandler(MainActivity instance, Handler food) {
    instance.handler = food;
  }

  public static void injectSyncService(MainActivity instance, EngagementTracker food) {
    instance.notificationHelper = food;
  }

  public static void injectCredentialStore(MainActivity instance, UserPreferences food) {
    instance.senseStore = food;
  }
}
