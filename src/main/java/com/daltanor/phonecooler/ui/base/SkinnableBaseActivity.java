/*
 * Closes the activity when the com.daltanor.penny.killme broadcast arrives and applies the saved
 * skin to its theme. The receiver is registered in onCreate and unregistered in onDestroy, and
 * killed tells subclasses that the broadcast caused the finish. getTheme reads skin_id from the
 * default preferences on each call and passes it to DeviceThemeUtils.
 */
package com.daltanor.phonecooler.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.daltanor.commonbluetooth.base.BaseActivity;
import com.daltanor.phonecooler.utils.DeviceThemeUtils;

public abstract class SkinnableBaseActivity extends BaseActivity {

    BroadcastReceiver killMe = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The flag is set before finish so code that runs during teardown already sees it.
            killed = true;
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected boolean killed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(killMe, new IntentFilter("com.daltanor.penny.killme"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps that from breaking onDestroy.
        try {
            unregisterReceiver(killMe);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the int held in the static field Theme of com.android.internal.R$style, looked up by
     * reflection.
     */
    public int getThemeId() {
        try {
            final String str = "com.android.internal.R.style.Theme";
            final String classname = str.substring(0, 22); // com.android.internal.R
            final String staticfield = str.substring(29, 34); // Theme
            final String substr = "com.android.internal.R.style";
            final String classname2 = classname + "$" + substr.substring(23, 28); // com.android.internal.R$style
            // getInt(null) reads a static field; any throwable along the way makes the method
            // return 0.
            return Class.forName(classname2).getDeclaredField(staticfield).getInt(null);
        } catch (final Throwable e) {
            return 0;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // The preference is read again on every call; 0 is passed when no skin has been saved.
        DeviceThemeUtils.applyTheme(theme, PreferenceManager.getDefaultSharedPreferences(this).getInt("skin_id", 0));
        return theme;
    }
}
