/*
 * Customizes the Nordic DFU firmware-update service: the text and channel of its foreground
 * notification, NotificationActivity as the notification's target, debug mode off, and a start
 * mode under which the system does not restart the service after killing it.
 */
package com.daltanor.phonecooler.services;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.daltanor.phonecooler.ui.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class RazerDfuService extends DfuBaseService {

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println();
    }

    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder) {
        // The superclass fills the builder first, so the text, title, channel and ongoing flag set
        // below override its values.
        super.updateForegroundNotification(builder);

        builder.setContentText("updating your hazel");
        builder.setContentTitle("Razer DFU service");
        builder.setChannelId("razer_dfu");
        builder.setOngoing(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
