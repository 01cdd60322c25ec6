/*
 * Asks a device for signal strength readings. getRssi builds a three-byte request with the
 * GET_RSSI opcode and two zero bytes, sends it with the inherited sendCommand, and decodes the
 * reply into an int array.
 */
package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

public class RSSI extends Commands {

    static final byte GET_RSSI = 0x33;

    static byte[] createGetRssiCommand(){
        return new byte[]{GET_RSSI, 0, 0};
    }

    /**
     * A 7-byte reply yields four readings from indices 3 to 6. Any other length yields two
     * readings from indices 3 and 4, and a reply shorter than 5 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    static int[] extractRssiInfo(byte[] data){
        if(data.length == 7) {
            // Each byte is read unsigned and then lowered by 256, so every result lies in
            // -256..-1; a byte of 0xC4 gives 196 - 256 = -60.
            return new int[]{
                    (int) (data[3] & 0xff) - 256,
                    (int) (data[4] & 0xff) - 256,
                    (int) (data[5] & 0xff) - 256,
                    (int) (data[6] & 0xff) - 256
            };
        }
        return new int[]{
                (int) (data[3] & 0xff) - 256,
                (int) (data[4] & 0xff) - 256
        };
    }

    public static int[] getRssi(String address, RazerBleAdapter adapter) throws BleDeviceTimeoutException, InterruptedException {
        byte[] data = sendCommand(address, adapter, createGetRssiCommand());
        return extractRssiInfo(data);
    }
}
