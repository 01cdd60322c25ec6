package com.daltanor.commonbluetooth.base.ble;

/**
 * This phone has no Bluetooth adapter.
 */
public class BleNotSupportedException extends Exception {
    public BleNotSupportedException(String message) {
        super(message);
    }
}
