/*
 * Delivers the available range-booster settings to a view, along with the setting currently in
 * use.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.RangeBoosterSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface RangeBoostSettingsView extends AudioDeviceView {
    void onRangeBoosterReady(List<RangeBoosterSettings> rangeBoosterSettingsList, RangeBoosterSettings current);
}
