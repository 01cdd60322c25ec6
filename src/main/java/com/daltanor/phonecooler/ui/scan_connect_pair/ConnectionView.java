/*
 * Callbacks through which the connect step reports that it is in progress, that it succeeded with
 * the connected devices, that it failed, or that a first connection needs the tutorial.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.util.List;

/**
 * Outcome of connecting to the chosen devices.
 */
public interface ConnectionView extends BaseView {
    void onSuccessConnection(List<BluetoothDevice> devices, boolean firstTime);
    void onFailedToConnect();
    void onConnecting();
    void firstTimeConnectionWithTutorial(List<BluetoothDevice> devices);
}
