package com.daltanor.commonbluetooth.base.ble;

import java.util.List;

/**
 * Frame helpers: the checksum byte of the device frames, and hex dumps for logs.
 */
public class ByteArrayhelper {

    /**
     * XOR of all the bytes, appended as the last byte of a frame (e.g. the six bytes
     * A5 00 00 07 02 01 give 0xA1).
     */
    public static Byte getCheckSum(List<Byte> bytes) {
        byte sum = 0;
        for (Byte b : bytes) {
            sum ^= b;
        }
        return sum;
    }

    /** "A5 00 12" */
    public static String toString(byte[] data) {
        return hex(data, " ").trim();
    }

    /** "A50012" */
    public static String toStringFlat(byte[] data) {
        return hex(data, "");
    }

    private static String hex(byte[] data, String separator) {
        if (data == null) return "null";
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b)).append(separator);
        }
        return builder.toString();
    }
}
