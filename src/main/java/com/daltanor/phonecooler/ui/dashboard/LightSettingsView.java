/*
 * Delivers the lighting settings list and the current one, together with a float brightness level
 * and an int effect.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.ChromaSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface LightSettingsView extends AudioDeviceView {
    void onCurrentLightingSettings(List<ChromaSettings> chromaSettingList, ChromaSettings currentLightingSettings,
                                   float brightnessLevel, int effect);
}
