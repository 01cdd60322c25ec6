package com.daltanor.phonecooler.model.effects;

/**
 * Header builders of the lighting protocol of other products (the wired 90-byte packets and the
 * Bluetooth set/get reports of ChromaFirmwareEffectFactory*). The tree holds none of their report
 * ids or command classes, so none is made up: each builder throws. The cooler's own effect frame
 * is built by ChromaFirmwareEffectFactoryProtocol3.chromaEffectPenny and needs none of these.
 */
public class ChromaProtocolHelper {

    static UnsupportedOperationException noHeader(String name) {
        return new UnsupportedOperationException("no " + name + " header in this app's protocol");
    }

    public static byte[] createStaticEffectHeader(int dataSize) {
        throw noHeader("static effect");
    }

    public static byte[] createBrightnessHeader(int dataSize) {
        throw noHeader("brightness");
    }

    public static byte[] createBluetoothStaticSetEffectHeader(short length, int zone, int txVal) {
        throw noHeader("set effect");
    }

    public static byte[] createBlueoothGetEffectHeader(int mode, int zone) {
        throw noHeader("get effect");
    }

    public static byte[] createBlueoothGetBrightnessHeader(int mode, int zone) {
        throw noHeader("get brightness");
    }

    public static byte[] createBlueoothSetBrightness(int zone, int brightness, int txVal) {
        throw noHeader("set brightness");
    }

    public static byte[] createBluetoothOffEffect(int mode, int zone) {
        throw noHeader("effect off");
    }

    public static byte[][] createBluetoothOffEffectv3(int zone, int phoneOccupied) {
        throw noHeader("effect off");
    }

    public static byte[] createBlueoothSetTimeout(short first, short second, short third) {
        throw noHeader("lighting timeout");
    }
}
