/*
 * Reads and writes a device's range booster state with the inherited sendCommand.
 * getRangeBoostValue sends a three-byte get request and wraps reply byte 3 in a RangeBoost, whose
 * isOn reports whether that byte was 1. setRangeBoosterStatus sends a four-byte set request with
 * an extra 2000L argument and reports whether reply byte 3 is zero.
 */
package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

public class RangeBoost extends Commands {
    public static final byte GET_RANGE_BOOSTER_STATUS = 0x26;
    public static final byte SET_RANGE_BOOSTER_STATUS = (byte)0xA6;

    /**
     * Holds reply byte 3 as it was read. Only 1 counts as on, so 0 and any other value read as
     * off.
     */
    int status = 0;

    public String toString(){
        return "rangeBoosterStatus:" + status;
    }


    public boolean isOn(){
        return status == 1;
    }

    static byte[] createGetRangeBoosterStatusCommand(){
        return new byte[]{GET_RANGE_BOOSTER_STATUS, 0, 0};
    }



    public static RangeBoost getRangeBoostValue(String address, RazerBleAdapter adapter) throws BleDeviceTimeoutException, InterruptedException {
        byte[] data = sendCommand(address, adapter, createGetRangeBoosterStatusCommand());

        RangeBoost rb = new RangeBoost();
        // The byte is sign-extended into the int field, so a reply byte of 0xFF is stored as -1.
        rb.status = data[3];
        return rb;
    }


    public static boolean setRangeBoosterStatus(String address, RazerBleAdapter adapter, boolean enabled) throws BleDeviceTimeoutException, InterruptedException {

        byte[] data =  sendCommand(address, adapter, createSetRangeBoosterStatus(enabled), 2000L);
        // The request succeeds only when reply byte 3 is zero; any other value returns false. A
        // reply shorter than four bytes throws.
        return data[3] == 0;
    }

    public static byte[] createSetRangeBoosterStatus(boolean enabled){
        // command, status, payload length, payload
        return new byte[]{SET_RANGE_BOOSTER_STATUS, 0, 1,
                (byte)(enabled ? 1 : 0)
        };
    }
}
