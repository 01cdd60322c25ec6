/*
 * Gives an alert helper the hosting activity and a fragment manager for showing notification
 * dialogs.
 */
package com.daltanor.phonecooler.ui.dashboard;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface NotificationAlertView extends AudioDeviceView {
    Activity getThisParent();
    FragmentManager useFragmentManager();
}
