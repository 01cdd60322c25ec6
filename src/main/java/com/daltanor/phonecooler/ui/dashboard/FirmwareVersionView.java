/*
 * Delivers the installed and latest firmware versions, and whether the device is paired.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface FirmwareVersionView extends AudioDeviceView {
    void onVersionReady(String version, String latest);
    void hasPaired(boolean paired);
}
