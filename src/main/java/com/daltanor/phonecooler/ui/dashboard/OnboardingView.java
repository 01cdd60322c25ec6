/*
 * Exposes the current theme id, a way to start DFU, and a fragment manager to onboarding code.
 */
package com.daltanor.phonecooler.ui.dashboard;

import androidx.fragment.app.FragmentManager;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface OnboardingView extends AudioDeviceView {
    int getCurrentTheme();

    void startDfu();

    FragmentManager useFragmentManager();
}
