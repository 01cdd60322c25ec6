/*
 * Reports a temperature, a warning flag and an int level direction to a view.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface TemperatureView extends AudioDeviceView {
    void onThermometerUpdate(int temperature, boolean warning, int levelDirection);
}
