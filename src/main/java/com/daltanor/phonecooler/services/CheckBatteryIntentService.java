/*
 * Checks the accessory's battery on a worker thread while a low-priority foreground notification
 * is shown, then raises or clears a low-battery alert. onCreate creates both notification channels
 * and enters the foreground with notification 13. onHandleIntent then runs handleWork, which makes
 * up to three attempts to read the battery through RazerDeviceManager. The first reading of zero
 * or more goes to checkIfNeedToShowNotif and to AudioApplication to schedule the next check. The
 * preference already_showing keeps the alert from being posted again until the battery climbs back
 * above the threshold.
 */
package com.daltanor.phonecooler.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.daltanor.phonecooler.AudioApplication;
import com.daltanor.phonecooler.R;
import com.daltanor.phonecooler.manager.RazerDeviceManager;
import com.daltanor.phonecooler.utils.C;

public class CheckBatteryIntentService extends IntentService {
    public static String CRITICAL_BATTERY = "critical_battery";

    public CheckBatteryIntentService() {
        super("CheckBatteryIntentService");
    }

    /**
     * Returns early, with no reading and no rescheduling, when notifications are turned off. Each
     * failed attempt is followed by a two-second sleep, so three failures take about six seconds,
     * and the method then returns without scheduling another check.
     */
    private void handleWork(Context context) {
        createNotificationchannel(context);
        boolean isNotificationEnabled = AudioApplication.Companion.isNotifEnabled(context);
        if (!isNotificationEnabled)
            return;
        Log.e("background_process", "check battery intent");
        for (int i = 0; i < 3; i++) {
            int battery = RazerDeviceManager.getInstance().reconnectAndGetBattery();
            Log.e("background_process", "battery:" + battery);
            // Zero counts as a valid reading; only a negative result is treated as a failed
            // connection.
            if(battery > -1){
                checkIfNeedToShowNotif(context, battery);
                AudioApplication.Companion.scheduleBatteryCheck(context, battery);
                return;
            } else {
                Log.e("background_process", "cant connect");
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channels must exist before startForeground, because the sticky notification posts to
        // the updating_battery channel.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("service_started", true).apply();
        createNotificationchannel(this);
        // Id 13 is also the id that checkIfNeedToShowNotif and onHandleIntent cancel, which
        // removes this progress notification once the check is done.
        startForeground(13, stickyNotif(this));
    }

    /**
     * Builds the non-dismissing "checking battery" notification on the low-importance
     * updating_battery channel; createNotificationchannel must have run first.
     */
    public static Notification stickyNotif(Context context) {
        Notification.Builder nb = new Notification.Builder(context, "updating_battery");
        nb.setContentText(context.getString(R.string.please_wait_a_while));
        nb.setContentTitle(context.getString(R.string.checking_battery));
        nb.setSmallIcon(R.drawable.ic_splash);
        nb.setPriority(Notification.PRIORITY_LOW);
        nb.setAutoCancel(false);
        return nb.build();
    }

    /**
     * Builds the low-battery alert on the critical_battery channel; setOnlyAlertOnce keeps a
     * repeat post under the same id from sounding again.
     */
    public static Notification createNotif(Context c){
        Notification.Builder nb = null;
        nb = new Notification.Builder(c, CRITICAL_BATTERY);
        nb.setContentText(c.getString(R.string.your_razer_phone_cooler_chroma_needs_to_recharge_soon));
        nb.setContentTitle(c.getString(R.string.low_power_notification));
        nb.setSmallIcon(R.drawable.ic_splash);
        nb.setAutoCancel(false);
        nb.setOnlyAlertOnce(true);
        return nb.build();
    }

    /**
     * Creates critical_battery with high importance, vibration, lights and a sound from res/raw,
     * and updating_battery with low importance and no lights or vibration. It runs from both
     * onCreate and handleWork. Re-creating an existing channel does not fail, but Android ignores
     * a later change to an existing channel's sound or importance.
     */
    public void createNotificationchannel(Context c) {
        Log.e("background_process","createNotificationchannel");
        String CHANNEL_ID = CRITICAL_BATTERY;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
        final AudioAttributes AA = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build();
        notificationChannel.enableVibration(true);
        notificationChannel.enableLights(true);

        // The android.resource URI points at the raw sound by package name and resource id.
        notificationChannel.setSound(Uri.parse("android.resource://" + c.getPackageName() + "/" + R.raw.low_battery_ll),AA);
        NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel ntB = new NotificationChannel("updating_battery", "updating_battery", NotificationManager.IMPORTANCE_LOW);
        ntB.enableLights(false);
        ntB.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);
        mNotificationManager.createNotificationChannel(ntB);

        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("created_notification_channel", true).apply();
    }


    /**
     * Returns false without touching any notification when notifications are disabled, and true in
     * every other case. For example, with a threshold of 20, readings of 18 and then 15 post alert
     * 122 only once, and a later reading of 40 clears both the flag and the alert, so the next low
     * reading alerts again.
     */
    public static boolean checkIfNeedToShowNotif(Context c, int battery) {
        boolean isNotificationEnabled = AudioApplication.Companion.isNotifEnabled(c);
        if (!isNotificationEnabled)
            return false;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        NotificationManagerCompat nc = NotificationManagerCompat.from(c);
        // Removes the progress notification as soon as a reading is handled, even when the method
        // is called from outside the service.
        nc.cancel(13);
        Log.e("background_process",battery + " show notification");
        if (battery <= C.BATTERY_NOTIFY_BELOW_PERCENTAGE) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            Log.e("background_process", "show notification:" + battery);
            // The flag lives in preferences and so survives process restarts; an alert the user
            // dismissed is not posted again until the battery has first gone above the threshold.
            if (!pref.getBoolean("already_showing", false)) {
                Log.e("background_process", "show notification:");
                nc.notify(122, createNotif(c));
                p.edit().putBoolean("already_showing", true).apply();
            }
        } else {
            p.edit().putBoolean("already_showing", false).apply();
            nc.cancel(122);
            Log.e("background_process", "battery not low:" + battery);
        }
        return true;
    }

    /**
     * stopForeground(false) leaves the foreground state but keeps notification 13 up, so the
     * explicit cancel removes it. IntentService stops itself once no intents remain queued.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        handleWork(this);
        stopForeground(false);
        NotificationManagerCompat.from(this).cancel(13);
    }
}
