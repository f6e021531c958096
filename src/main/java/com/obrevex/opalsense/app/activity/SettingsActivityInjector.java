package com.obrevex.opalsense.app.activity;

import com.google.android.gms.analytics.Tracker;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;

/**
 * injectSettingsStore fills syncManager and injectSyncService fills notificationHelper. The fields
 * are package-private, so this class must stay in the same package.
 */
public final class SettingsActivityInjector {
  public static void injectSettingsStore(SettingsActivity instance, DataService food) {
    instance.syncManager = food;
  }

  public static void injectTracker(SettingsActivity instance, Tracker food) {
    instance.tracker = food;
  }

  public static void injectSyncService(SettingsActivity instance, EngagementTracker food) {
    instance.notificationHelper = food;
  }

  public static void injectCredentialStore(SettingsActivity instance, UserPreferences food) {
    instance.senseStore = food;
  }
}
