/*
 * Callbacks for a connection screen: one sends the screen to reconnect, the other reports that a
 * given device has disconnected.
 */
package com.daltanor.phonecooler.ui.connectivity;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

public interface ConnectivityView extends BaseView {
    void gotoReconnect();
    void onDisconnected(BluetoothDevice device);
}
