/*
 * Hands a view the list of ANC settings together with the one currently selected.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.AncSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface AncSettingsView extends AudioDeviceView {
    void onAncSettingsReady(List<AncSettings> ancSettingsList, AncSettings current);
}
