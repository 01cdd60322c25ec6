/*
 * Hands a view the list of fan speed settings together with the speed currently set.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.FanSpeedSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface FanSettingsView extends AudioDeviceView {
    void onFanSettings(List<FanSpeedSettings> fanSpeedSettings, FanSpeedSettings current);
}
