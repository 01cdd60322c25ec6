package com.daltanor.commonbluetooth.base.ble;

/**
 * The device answered a command with an error reply.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
