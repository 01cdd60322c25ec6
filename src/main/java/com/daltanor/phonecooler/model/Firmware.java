/*
 * Reads firmware versions from a device, either with one request per image type (getVersions) or
 * with a single request answered with all versions (getFirmwareSingleCommand). Both return one
 * Firmware per TYPE in TYPE declaration order. Each version is formatted as four zero-padded
 * fields joined by dots.
 */
package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

public class Firmware extends Commands {
    static final byte GET_ALL_FIRMWARE_VERSION = 0x02;
    static final byte GET_IMAGE_VERSION = 0x31;
    protected String version;

    protected TYPE type;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * Reads type.name(), so type must be set first.
     */
    public String toString() {
        return "Firmware " + type.name() + " version:" + version;
    }

    public static Firmware[] getVersions(String mac, RazerBleAdapter device) throws BleDeviceTimeoutException, InterruptedException {
        Firmware[] versions = new Firmware[TYPE.values().length];
        // Sends the requests one after another; the first timeout or interruption propagates and
        // discards the versions already read.
        for (int i = 0; i < TYPE.values().length; i++) {
            TYPE type = TYPE.values()[i];
            versions[i] = new Firmware();
            versions[i].type = type;
            versions[i].version = getFirmwareVersion(mac, device, TYPE.values()[i].getBytes());
        }
        return versions;
    }

    public static Firmware[] getFirmwareSingleCommand(String mac, RazerBleAdapter device) throws BleDeviceTimeoutException, InterruptedException {
        byte[] command = createGetAllFirmwareVersions();
        byte[] data = sendCommand(mac, device, command);
        Firmware[] versions = new Firmware[TYPE.values().length];
        for (int i = 0; i < TYPE.values().length; i++) {
            TYPE type = TYPE.values()[i];
            versions[i] = new Firmware();
            versions[i].type = type;
        }
        // after the 3-byte header, every 4 bytes form one version, in TYPE order
        byte[] buffer = new byte[4];
        int current = 0, currentType = 0;
        // Bytes after the header fill a four-slot buffer. A trailing group shorter than four is
        // ignored, and any type without a group keeps a null version. The reply may hold at most
        // six groups, one per TYPE.
        for (int i = 3; i < data.length; i++) {
            buffer[current] = data[i];
            current++;
            if (current == 4) {
                String a = paddInt(buffer[0]);
                String b = paddInt(buffer[1]);
                String v = paddInt(buffer[2]);
                String r = paddInt(buffer[3]);
                versions[currentType].version = a + "." + b + "." + v + "." + r;
                currentType++;
                buffer = new byte[4];
                current = 0;
            }
        }
        return versions;
    }

    /**
     * Builds a five-byte request: GET_IMAGE_VERSION, STATUS_SUCCESS, GET_ALL_FIRMWARE_VERSION,
     * then the first two bytes of the image identifier, which must hold at least two.
     */
    static byte[] createGetFirmwareVersionCommand(byte[] type) {
        byte[] command = {
                GET_IMAGE_VERSION,
                STATUS_SUCCESS,
                GET_ALL_FIRMWARE_VERSION,
                type[0],
                type[1]
        };
        return command;
    }

    static byte[] createGetAllFirmwareVersions() {
        byte[] command = {
        };
        return command;
    }

    /**
     * Takes the four fields from bytes 3 to 6, so the reply must be at least seven bytes long.
     */
    static String extracFirmwareVersionString(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        String a = paddInt(data[3]);
        String b = paddInt(data[4]);
        String v = paddInt(data[5]);
        String r = paddInt(data[6]);
        buffer.append(a).append(".").append(b).append(".").append(v).append(".").append(r);
        return buffer.toString();
    }

    private static String getFirmwareVersion(String mac, RazerBleAdapter device, byte[] imageType) throws BleDeviceTimeoutException, InterruptedException {
        byte[] command = createGetFirmwareVersionCommand(imageType);
        byte[] data = sendCommand(mac, device, command);
        return extracFirmwareVersionString(data);
    }

    public String getVersion() {
        return version;
    }

    public TYPE getType() {
        return type;
    }

    /**
     * Declaration order sets both the query order in getVersions and which slot each group fills
     * in getFirmwareSingleCommand.
     */
    public enum TYPE {
        MC(new byte[]{}), DC(new byte[]{}), D2(new byte[]{}), DP(new byte[]{0x44, 0x50}), CT(new byte[]{0x43, 0x54}), AD(new byte[]{0x41, 0x44});

        private byte[] bytes;

        TYPE(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Returns the stored array itself, so a caller that changes it alters the identifier for
         * every later request.
         */
        public byte[] getBytes() {
            return bytes;
        }
    }
}
