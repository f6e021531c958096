/*
 * Robolectric tests of the background sync service and of clearing saved credentials. The first
 * test checks that the boot and alarm broadcasts each end as job 111 for SenseService. It then
 * calls onHandleWork directly with the set, reset and alarm actions and reads the repeating alarm
 * back through the shadow AlarmManager after each call. The second test checks what
 * clearCredentials leaves before and after a login is saved.
 */
package com.obrevex.opalsense.app.service;

import static com.obrevex.opalsense.app.SiteRule.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.obrevex.opalsense.app.SiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SenseServiceTest {
    @Rule public SiteRule site = new SiteRule();

    /**
     * Fails unless exactly one alarm is scheduled, so a set action that added a second alarm
     * instead of keeping or replacing the first is caught. It returns the repeat interval in
     * seconds, so 43200000 ms comes back as 43200.
     */
    private static long alarmInterval() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals("com.obrevex.opalsense.alarm", shadowOf(alarm.operation).getSavedIntent().getAction());
        return alarm.interval / 1000;
    }

    @Test
    public void bootAndAlarmBroadcastsEnqueueWorkThatSetsResetsAndRunsTheSync() {
        Application context = RuntimeEnvironment.getApplication();
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "com.obrevex.opalsense.alarm"}) {
            // Cancelling every job first means job 111 can only come from this action's broadcast.
            jobs.cancelAll();
            context.sendBroadcast(new Intent(action));
            // Broadcasts are delivered on the main looper, so it must idle before the job is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, SenseService.class.getName(), jobs.getPendingJob(111).getService().getClassName());
        }

        // From here the work runs synchronously on a created service, without going through
        // JobScheduler.
        SenseService service = Robolectric.buildService(SenseService.class).create().get();
        service.onHandleWork(new Intent("com.obrevex.opalsense.setalarm"));
        assertEquals(43200, alarmInterval());
        // The frequency is stored as a string preference, in seconds: 900 is 15 minutes.
        app().getPreferences().putStringPref("sync_frequency", "900");
        service.onHandleWork(new Intent("com.obrevex.opalsense.setalarm"));
        assertEquals("an alarm already set stays", 43200, alarmInterval());
        service.onHandleWork(new Intent("com.obrevex.opalsense.resetalarm"));
        // The reset reads the 900 back, but 900 is below 3600, so the alarm repeats every 3600
        // seconds.
        assertEquals("never more often than hourly", 3600, alarmInterval());

        SiteRule.saveLogin();
        // With a login saved, the alarm action runs the sync, and its results are then counted
        // through the data service.
        service.onHandleWork(new Intent("com.obrevex.opalsense.alarm"));
        assertEquals(2, app().getDataService().loadCards().size());
        assertEquals(18, app().getDataService().countTrips());
    }

    @Test
    public void clearingCredentialsBlanksThePinAndWithTrueAlsoTheUsername() {
        UserPreferences prefs = app().getPreferences();
        prefs.clearCredentials(false);
        assertEquals("no username, nothing done", 0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts().length);

        SiteRule.saveLogin();
        // With false, the card number stays and the pin becomes the empty string; true then drops
        // the credentials altogether.
        prefs.clearCredentials(false);
        assertEquals(SiteRule.USER, prefs.getCredentials().getCardNumber());
        assertEquals("", prefs.getCredentials().getPin());
        prefs.clearCredentials(true);
        assertNull(prefs.getCredentials());
    }
}
