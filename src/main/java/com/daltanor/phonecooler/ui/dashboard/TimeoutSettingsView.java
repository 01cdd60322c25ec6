/*
 * Hands a view the available timeout settings together with the timeout currently configured.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.TimeoutSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface TimeoutSettingsView extends AudioDeviceView {
    void onTimeoutSettings(List<TimeoutSettings> timeoutSettingsList, TimeoutSettings current);
}
