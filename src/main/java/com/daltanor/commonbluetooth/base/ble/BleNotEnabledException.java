/*
 * Raised by the scanner when Bluetooth is off or no LE scanner is available.
 */
package com.daltanor.commonbluetooth.base.ble;

/**
 * Bluetooth is switched off.
 */
public class BleNotEnabledException extends Exception {
    public BleNotEnabledException(String message) {
        super(message);
    }
}
