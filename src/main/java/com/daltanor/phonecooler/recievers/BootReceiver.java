/*
 * Starts the battery-check service when this receiver gets a broadcast, and retries as a
 * foreground service if the plain start throws.
 */
package com.daltanor.phonecooler.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltanor.phonecooler.services.CheckBatteryIntentService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("background_process","BootReceiver");

        try {
            context.startService(new Intent(context, CheckBatteryIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
            // The foreground start obliges the service to call startForeground shortly after,
            // which CheckBatteryIntentService does in its onCreate; a failure here is only
            // printed.
            try {
                context.startForegroundService(new Intent(context, CheckBatteryIntentService.class));
            } catch (Exception ei) {
                ei.printStackTrace();
            }

        }
    }
}
