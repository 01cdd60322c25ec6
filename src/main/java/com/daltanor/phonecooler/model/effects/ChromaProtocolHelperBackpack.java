package com.daltanor.phonecooler.model.effects;

/**
 * The backpack variant of ChromaProtocolHelper's Bluetooth reports. As there, the tree holds no
 * report id for them, so each builder throws.
 */
public class ChromaProtocolHelperBackpack {

    public static byte[] createBluetoothStaticSetEffectHeader(short length, int zone, int phoneOccupied) {
        throw ChromaProtocolHelper.noHeader("backpack set effect");
    }

    public static byte[] createBlueoothSetBrightness(int zone, int phoneOccupied) {
        throw ChromaProtocolHelper.noHeader("backpack set brightness");
    }
}
