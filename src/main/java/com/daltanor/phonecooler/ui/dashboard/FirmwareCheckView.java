/*
 * Delivers a list of language settings and the current one, under a method named like the ANC
 * callback.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.LanguageSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface FirmwareCheckView extends AudioDeviceView {
    void onAncSettingsReady(List<LanguageSettings> languageSettings, LanguageSettings current);
}
