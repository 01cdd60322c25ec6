/*
 * Callbacks for changing the device language. They deliver the list of languages with the current
 * one, and report a language that was selected, installed or changed. They also signal a
 * disconnect.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.LanguageSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface LanguageChangeView extends AudioDeviceView {
    void onLanguageChangeSelected(LanguageSettings languageSettings);
    void onLanguageReady(List<LanguageSettings> localeSettingList, LanguageSettings current);
    void onLanguageChangedInstall(LanguageSettings languageSettings);
    void onLanguageChanged(LanguageSettings languageSettings);
    void onDisconnected();
}
