package com.daltanor.phonecooler.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltanor.phonecooler.ui.splash.SplashActivity;

/**
 * Target of the firmware-update notification: brings the app up if it is not running, then closes.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}
