/*
 * Hands a view the available gaming mode settings along with the one currently in effect.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.GamingModeSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface GamingModeSettingsView extends AudioDeviceView {
    void onGamingModeReady(List<GamingModeSettings> gamingModesList, GamingModeSettings current);
}
