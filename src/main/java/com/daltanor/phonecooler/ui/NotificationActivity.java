package com.daltanor.phonecooler.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the firmware-update notification: brings the app up if it is not running, then closes.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        finish();
    }
}
