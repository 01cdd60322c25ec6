/*
 * Hands a view the available auto-pause settings along with the one currently active.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.AutoPauseSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface AutopauseSettingsView extends AudioDeviceView {
    void onAutoPauseSettingsReady(List<AutoPauseSettings> autoPauseSettingsList, AutoPauseSettings current);
}
