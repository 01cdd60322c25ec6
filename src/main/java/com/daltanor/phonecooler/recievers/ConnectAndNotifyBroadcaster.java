/*
 * Starts the battery-check service on each broadcast, choosing the start call by the running
 * Android version.
 */
package com.daltanor.phonecooler.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.daltanor.phonecooler.services.CheckBatteryIntentService;

public class ConnectAndNotifyBroadcaster extends BroadcastReceiver{
    public static String ACTION_EXECUTED = "com.daltanor.audiocompanion.recievers.ConnectAndNotifyBroadcaster.ACTION_EXECUTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("hazel_background_process","ConnectAndNotifyBroadcaster running");
        Intent nowDoIt = new Intent(context, CheckBatteryIntentService.class);
        // From Android 8 (API 26) a background app may not start a plain service, so the
        // foreground variant is used; the service then has to call startForeground, which its
        // onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(nowDoIt);
        } else {
            context.startService(nowDoIt);
        }
        Log.e("hazel_background_process","startservice called");
    }
}
