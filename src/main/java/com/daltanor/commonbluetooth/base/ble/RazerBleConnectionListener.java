package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Link events of a RazerBleAdapter. Called on the Bluetooth callback thread.
 */
public interface RazerBleConnectionListener {
    void onConnected(BluetoothGatt gatt);

    void onDisconnected(BluetoothGatt gatt);

    void onServicesDiscovered();

    void onException(Exception e);

    void onLogs(String log, boolean showToast);

    void onMtuChange(BluetoothGatt gatt, int mtuSize);
}
