package com.daltanor.commonbluetooth.base.ble;

/**
 * The device sent no reply within the timeout, on every try.
 */
public class BleDeviceTimeoutException extends java.util.concurrent.TimeoutException {
    public BleDeviceTimeoutException(String message) {
        super(message);
    }
}
