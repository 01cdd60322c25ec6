package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Data from a RazerBleAdapter: every read result and every notification, of any characteristic.
 * Called on the Bluetooth callback thread.
 */
public interface RazerBleDataListener {
    void onCharacteristicRead(BluetoothGatt gatt, byte[] data);

    void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data);
}
