/*
 * Background work service that schedules the repeating sync alarm and runs a data refresh when the
 * alarm fires. SenseBroadcastReceiver feeds it through enqueueSenseWork, and onHandleWork
 * dispatches on the intent action: "resetalarm" cancels the alarm and reschedules it, "setalarm"
 * schedules only if none is pending, and "alarm" refreshes. The alarm's PendingIntent targets
 * SenseBroadcastReceiver, which closes the loop back into this service. Dependencies are injected
 * in onCreate, which runs before any work is handled.
 */
package com.obrevex.opalsense.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.squareup.otto.Bus;

import com.obrevex.opalsense.app.OpalSenseApp;

import java.util.concurrent.CountDownLatch;

public class SenseService extends JobIntentService {
    Bus bus;
    AlarmManager alarmManager;
    DataService repository;
    UserPreferences preferences;

    /**
     * FLAG_NO_CREATE returns null when no matching alarm intent exists, so there is nothing to
     * cancel in that case.
     */
    private void cancelAlarm() {
        Intent intent = new Intent(getApplicationContext(), SenseBroadcastReceiver.class);
        intent.setAction("com.obrevex.opalsense.alarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            this.alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Uses the fixed job id 111, which every enqueue for this service must share.
     */
    public static void enqueueSenseWork(Context context, Intent runIntent) {
        JobIntentService.enqueueWork(context, SenseService.class, 111, runIntent);
    }

    private void refreshData(DataService.ResultCallback callback) {
        this.repository.refreshInBackground(false, callback);
    }

    /**
     * With forceReschedule false, it schedules only when no matching PendingIntent exists, so
     * repeated "setalarm" requests don't reset the timer. AlarmManager.cancel leaves the
     * PendingIntent itself in place, so after cancelAlarm the lookup still finds it, and the reset
     * path has to force the reschedule.
     */
    private void scheduleAlarm(boolean forceReschedule) {
        Intent intent = new Intent(getApplicationContext(), SenseBroadcastReceiver.class);
        intent.setAction("com.obrevex.opalsense.alarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null || forceReschedule) {
            // Already clamped by UserPreferences to at least 3600 seconds.
            long syncFrequency = this.preferences.getSyncFrequency();
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent if there is one and creates it
            // otherwise.
            PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // sync frequency is stored in seconds
            long intervalMillis = syncFrequency * 1000;
            // intervalMillis is both the first trigger, counted from boot, and the
            // interval; the 12-hour default gives 43,200,000 ms.
            this.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, intervalMillis, intervalMillis, broadcast);
        }
    }

    @Override // androidx.core.app.JobIntentService
    protected void onHandleWork(Intent intent) {
        // No else here: after resetting, the following checks fail for this action, so it ends
        // without a refresh.
        if (intent.getAction().equals("com.obrevex.opalsense.resetalarm")) {
            cancelAlarm();
            scheduleAlarm(true);
        }
        if (intent.getAction().equals("com.obrevex.opalsense.setalarm")) {
            scheduleAlarm(false);
        } else if (intent.getAction().equals("com.obrevex.opalsense.alarm")) {
            // Keep the work alive until the background refresh has answered
            final CountDownLatch doneSignal = new CountDownLatch(1);
            refreshData(new DataService.ResultCallback() {
                @Override
                public final void onResult(String result) {
                    doneSignal.countDown();
                }
            });
            try {
                // onHandleWork runs on a background thread, so blocking here keeps the job from
                // finishing early. If the wait is interrupted, the work ends before the refresh
                // result arrives.
                doneSignal.await();
            } catch (InterruptedException unused) {
            }
        }
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        ((OpalSenseApp) getApplication()).getAppComponent().injectService(this);
    }
}
