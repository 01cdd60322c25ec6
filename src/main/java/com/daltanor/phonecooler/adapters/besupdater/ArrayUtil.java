package com.daltanor.phonecooler.adapters.besupdater;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Byte-array helpers for the chunked OTA transfer: CRC32, slicing, comparison and packet sizing.
 */
public class ArrayUtil {

    public static long crc32(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return crc.getValue();
    }

    public static byte[] extractBytes(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Up to four bytes, lowest first: {0x00, 0x10, 0, 0} is 4096.
     */
    public static int bytesToIntLittle(byte[] bytes) {
        int value = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Payload bytes per packet: over BLE the MTU less the packet header, never more than the image.
     */
    public static int calculateBLESinglePacketLen(int imageSize, int mtu, boolean isBle, int headerLength) {
        int len = isBle ? mtu - headerLength : imageSize;
        return Math.min(len, imageSize);
    }

    /**
     * Bytes in one progress step (a CRC-checked chunk): a hundredth of the image, rounded up, at
     * least 1. The step does not depend on the link or the packet header.
     */
    public static int calculateBLEOnePercentBytes(int imageSize, boolean isBle, int headerLength) {
        return Math.max((imageSize + 99) / 100, 1);
    }
}
