/*
 * Holds observable state for the settings screen as MutableLiveData fields: a version string, URL
 * and device-id strings, boolean flags, and option sets. It has no logic of its own, so whatever
 * holds it both posts and observes every value.
 */
package com.daltanor.phonecooler.ui.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltanor.phonecooler.model.LanguageSettings
import com.daltanor.phonecooler.model.RangeBoosterSettings
import com.daltanor.phonecooler.model.TimeoutSettings

class SettingsViewModel : ViewModel() {
    val versionLive = MutableLiveData<String>()

    val hasFitTest = MutableLiveData<Boolean>()
    val hasPaired = MutableLiveData<Boolean>()

    val noActiveDevice = MutableLiveData<Boolean>()
    val updateTemperaturedisplay = MutableLiveData<Boolean>()

    val faqUrl = MutableLiveData<String>()
    val masterGuideUrl = MutableLiveData<String>()
    val deviceId = MutableLiveData<String>()

    /**
     * Each Pair field here carries one value with a list of the same type, so observers get both
     * in one update.
     */
    val rangeBoosterSettings = MutableLiveData<Pair<RangeBoosterSettings, List<RangeBoosterSettings>>>()
    val autoPauseOn = MutableLiveData<Boolean>()
    val sleepTimeout = MutableLiveData<Pair<TimeoutSettings, List<TimeoutSettings>>>()
    val languageSettings = MutableLiveData<Pair<LanguageSettings, List<LanguageSettings>>>()

    val tutorialScreen = MutableLiveData<String>()
}
