package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

/**
 * Puts a device into and out of its on-device tutorial mode. The tree holds no tutorial opcode
 * and nothing calls these for the cooler, so neither command is sent and both report failure.
 */
public class FirmwareTutorial extends Commands {

    public static boolean startTutorial(String mac, RazerBleAdapter adapter) {
        return false;
    }

    public static boolean stopTutorial(String mac, RazerBleAdapter adapter) {
        return false;
    }
}
