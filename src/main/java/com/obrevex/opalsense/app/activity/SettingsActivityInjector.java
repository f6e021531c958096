package com.obrevex.opalsense.app.activity;

import com.google.android.gms.analytics.k;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.UserPreferences;

/**
 * injectSettingsStore fills dataService and injectSyncService fills engagementTracker. The fields
 * are package-private, so this class must stay in the same package.
 */
public final class SettingsActivityInjector {
  public static void injectSettingsStore(SettingsActivity instance, DataService food) {
    instance.dataService = food;
  }

  public static void injectTracker(SettingsActivity instance, k food) {
    instance.tracker = food;
  }

  public static void injectSyncService(SettingsActivity instance, EngagementTracker food) {
    instance.engagementTracker = food;
  }

  public static void injectCredentialStore(SettingsActivity instance, UserPreferences food) {
    instance.credentialStore = food;
  }
}
