/*
 * Static setters that the app component uses to fill SenseService's four package-private
 * dependency fields. They run from the injectService call in onCreate.
 */
package com.obrevex.opalsense.app.service;

import android.app.AlarmManager;

import com.squareup.otto.Bus;

public final class SenseServiceInjector {
  public static void setAlarmManager(SenseService instance, AlarmManager alarmManager) {
    instance.alarmManager = alarmManager;
  }

  public static void setBus(SenseService instance, Bus bus) {
    instance.bus = bus;
  }

  public static void setRepository(SenseService instance, DataService repository) {
    instance.repository = repository;
  }

  public static void setPreferences(SenseService instance, UserPreferences preferences) {
    instance.preferences = preferences;
  }
}
