package com.daltanor.commonbluetooth.base.bluetooth;

/**
 * What a scan still needs. The ordinal travels in Bundles: keep the order.
 * LOCATION_ENABLED asks for the location permission, GPS_PERMISSION for location to be switched on.
 */
public enum PermissionType {
    BLUETOOTH,
    BLUETOOTH_CONNECT,
    BLUETOOTH_SCAN,
    LOCATION_ENABLED,
    GPS_PERMISSION
}
