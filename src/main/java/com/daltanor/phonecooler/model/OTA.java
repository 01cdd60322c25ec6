package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

/**
 * Over-the-air update steps for the flashers of other products (AmeliaFlasher, kittyFlasher).
 * The tree holds none of their command opcodes, so no step is sent: the checked steps return
 * false and the others throw, and a flash stops at enterOta. lastOtaCommand still marks when an
 * update began, for isRecentOta.
 */
public class OTA extends Commands {
    /**
     * A device may drop and rejoin for this long after an update began.
     */
    static final long RECENT_OTA_MS = 60000;

    public static volatile long lastOtaCommand = 0;

    public interface FileTransferProgressListener {
        void onProgress(long bytesTransferred);

        void onFileTransferCompleted(long size);
    }

    public static boolean isRecentOta() {
        return System.currentTimeMillis() - lastOtaCommand < RECENT_OTA_MS;
    }

    public static boolean enterOta(String mac, RazerBleAdapter adapter) {
        return false;
    }

    public static boolean eraseRegion(String mac, RazerBleAdapter adapter) {
        return false;
    }

    public static boolean otaCalculateCrc(String mac, RazerBleAdapter adapter, byte[] data) {
        return false;
    }

    public static void setLoadInformation(String mac, RazerBleAdapter adapter, int size) {
        throw new UnsupportedOperationException("no OTA load-information command");
    }

    public static void otaLoadDataMore(String mac, RazerBleAdapter adapter, byte[] data,
                                       FileTransferProgressListener listener, String tag) {
        throw new UnsupportedOperationException("no OTA data command");
    }

    public static void flash(String mac, RazerBleAdapter adapter) {
        throw new UnsupportedOperationException("no OTA flash command");
    }

    public static void reboot(String mac, RazerBleAdapter adapter) {
        throw new UnsupportedOperationException("no OTA reboot command");
    }
}
