package com.daltanor.phonecooler.model;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

public class Battery extends Commands {
    static final byte GET_BATTERY_STATUS = 0x21;
    private int leftBattery, rightBattery;

    /** Retrieves the battery levels from data previously acquired from the device over Bluetooth.
     *
     * @param pData the data returned by the battery command in bluetooth.
     * @return  an array of 2 integers, the unsigned values of bytes 3 and 4 of the response
     */
    static int[] extractBatteryInformation(byte[] pData) {
        return new int[]{pData[3] & 0xFF, pData[4] & 0xFF};
    }

    static byte[] createGetBatteryCommand() {
        return new byte[]{};
    }

    public static Battery getBatteryLevels(String mac, RazerBleAdapter device) throws BleDeviceTimeoutException, InterruptedException {
        Battery battery = new Battery();
        try {
            byte[] command = createGetBatteryCommand();
            byte[] data = sendCommand(mac, device, command);
            int[] batteries = extractBatteryInformation(data);
            battery.leftBattery = batteries[1];
            battery.rightBattery = batteries[0];
        } catch (Exception e) {
            throw e;
        }
        return battery;
    }

    public void update(String mac, RazerBleAdapter device) {
        try {
            Battery getBattery = getBatteryLevels(mac, device);
            this.leftBattery = getBattery.leftBattery;
            this.rightBattery = getBattery.rightBattery;
        } catch (BleDeviceTimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public String toString() {
        return " Battery left:" + leftBattery + " right:" + rightBattery;
    }
}
