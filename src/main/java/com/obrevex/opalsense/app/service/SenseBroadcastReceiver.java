/*
 * Turns system broadcasts into SenseService work. After boot it requests that the sync alarm be
 * set, and when the sync alarm fires it passes that same alarm action on. Any other action is
 * ignored.
 */
package com.obrevex.opalsense.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SenseBroadcastReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Boot clears alarms, so the "setalarm" action lets the service schedule the repeating
            // alarm again.
            SenseService.enqueueSenseWork(context, new Intent("com.obrevex.opalsense.setalarm", null, context,
                    SenseService.class));
        } else if (intent.getAction().equals("com.obrevex.opalsense.alarm")) {
            // Forwarded unchanged, so SenseService runs a data refresh.
            SenseService.enqueueSenseWork(context, new Intent(intent.getAction(), null, context, SenseService.class));
        }
    }
}
