package com.daltanor.phonecooler.ui.settings;

import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

/**
 * Receives the FAQ and master guide addresses for the device in view.
 */
public interface HelpView extends AudioDeviceView {
    BluetoothDevice getDevice();
    void onFaqReady(String url);
    void onMasterGuideReady(String url);
}
