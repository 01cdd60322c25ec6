/*
 * Base for device command classes: it sends raw byte commands to a device by MAC address through
 * the adapter and provides helpers to format bytes, pad version fields and test bits. Subclasses
 * build a command, call sendCommand and parse the reply.
 */
package com.daltanor.phonecooler.model;

import android.os.Build;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

abstract class Commands {
    static final byte STATUS_SUCCESS = 0x00;

    public static String toString(byte[] command) {
        StringBuffer builder = new StringBuffer();
        if (command != null) {
            for (int i = 0; i < command.length; i++) {
                String t = " " + String.format("", command[i]);
                builder.append(t);
                // Adds a line break after every eighth byte, so a 16-byte command prints as two
                // rows; null input gives an empty result.
                if ((i + 1) % 8 == 0)
                    builder.append("\n");
            }
        }
        return builder.toString();
    }

    public static String toString(byte b) {
        return String.format("", b);
    }

    protected static String paddInt(short i) {
        // Adds a leading zero below 10, so 7 becomes "07" while 12 stays "12".
        return (((i) < 10) ? ("0" + i) : "" + i);
    }

    protected static byte[] sendCommand(String mac, RazerBleAdapter device, byte[] command)
            throws BleDeviceTimeoutException, InterruptedException {
        // Uses a delay of 1000 when Build.MANUFACTURER matches the name checked here, ignoring
        // case, and 450 otherwise.
        return sendCommand(mac, device, command,
                (Build.MANUFACTURER.equalsIgnoreCase("razer") ? 1000 : 450));
    }

    protected static byte[] sendCommand(String mac, RazerBleAdapter device, byte[] command, long delay)
            throws BleDeviceTimeoutException, InterruptedException {
        return device.sendSchronizedCommandByAddress(mac, command, delay);
    }

    public static boolean isSet(byte valueToCheck, int bitPosition) {
        // Bit positions start at 1 because subtraction binds tighter than the shift: position 3
        // gives mask 4.
        int temp = 1 << bitPosition - 1;
        return (valueToCheck & temp) >= 1;
    }

    public static final int PACKET_TYPE_WRITE = 0;
    public static final int PACKET_TYPE_NOTIFY = 1;
    public static final byte STATUS_CRC_PASS = 1;
    public static final byte STATUS_CRC_FAIL = 2;
    public static final byte STATUS_FILE_VERIFICATION_FAILED = 3;
    public static final byte STATUS_INVALID_LENGTH = 4;
    public static final byte STATUS_OTHER_ERROR = -1;
}
