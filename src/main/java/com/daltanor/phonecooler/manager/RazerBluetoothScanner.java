/*
 * Maps BLE scan results to device objects and runs scans for the devices listed in
 * C.supportedDevices. scanDevice builds one scan filter per device that provides one and checks
 * that the default adapter is enabled and has an LE scanner. It then asks RazerBleScanner for a
 * synchronized result with 6000L, optionally narrowed to one device's product type and model id.
 * createAudioDeviceByScanResult turns a single result back into a matching device instance, and
 * stopScanImmedately counts down the shared static latch.
 */
package com.daltanor.phonecooler.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.daltanor.commonbluetooth.base.ble.BleNotEnabledException;
import com.daltanor.commonbluetooth.base.ble.BleNotSupportedException;
import com.daltanor.commonbluetooth.base.ble.DeviceModelFilter;
import com.daltanor.commonbluetooth.base.ble.RazerBleScanner;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.utils.C;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

public class RazerBluetoothScanner {
    private static CountDownLatch scanLatch;
    private static RazerBleScanner bleScanner;

    public static BluetoothDevice createAudioDeviceByScanResult (ScanResult res) {
        for (BluetoothDevice device: C.supportedDevices) {
            // If the record has no service UUIDs, every device is skipped this way, so the method
            // returns null.
            if (res.getScanRecord().getServiceUuids() == null) {
                continue;
            }
            for (ParcelUuid serviceUUID : res.getScanRecord().getServiceUuids()) {
                short audioCode = 0;
                try{
                     // Takes the first manufacturer-specific key. If the data is missing, the
                     // exception is swallowed and audioCode stays 0, which leaves only the UUID
                     // checks able to match.
                     audioCode = (short) res.getScanRecord().getManufacturerSpecificData().keyAt(0);

                } catch (Exception e) {
                }

                try {
                    // Match by service UUID, scanning service or manufacturer id 1678
                    if(device.getServiceUUID().equalsIgnoreCase(serviceUUID.toString())
                            || serviceUUID.toString().equalsIgnoreCase(device.scanningService)
                            || audioCode == 1678) {
                        try {
                            BluetoothDevice ret = device.createInstance ();
                            ret.initFromScanResult (res);
                            return ret;
                        }catch (Exception e) {
                            // When creating or initializing the instance fails, the search goes on
                            // with the next UUID and then the next device.
                            e.printStackTrace ();
                        }

                    }
                } catch (Exception e) {
                    Log.e("scanning", "error:" + e.getMessage());
                    e.printStackTrace ();
                }

            }
        }
        return null;
    }

    public static ArrayList<ScanFilter> createFilterForSupportedDevices () {
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        for (BluetoothDevice device: C.supportedDevices) {
            // A device whose createScanFilter returns null adds nothing, so the list can be
            // shorter than C.supportedDevices or empty.
            ScanFilter filter = device.createScanFilter();
            if (filter != null) {
                filters.add(filter);
            }
        }
        return filters;
    }

    /**
     * Returns true whenever a latch exists, even one already at zero, and false when none is set.
     */
    static boolean stopScanImmedately() {
        if (scanLatch != null) {
            try{
                scanLatch.countDown();
            } catch (Exception e) {

            }
            return true;
        }

        return false;
    }

    static boolean isBluetoothReady() {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Being static synchronized, calls lock on the class, so only one scan runs at a time.
     */
    synchronized static List<ScanResult> scanDevice(Context context, @Nullable BluetoothDevice filterDevice) throws BleNotEnabledException, BleNotSupportedException {
        RazerBleScanner scanner = new RazerBleScanner(context, createFilterForSupportedDevices());
        // An adapter that is missing or off gives an empty list rather than an exception.
        if (!isBluetoothReady()) {
            return new ArrayList<>();
        }
        if(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() == null) {
            return new ArrayList<>();
        }


        DeviceModelFilter.Builder deviceModelBuilder = new DeviceModelFilter.Builder();
        // With a null filterDevice, product type and model id are left unset on the model filter.
        if(filterDevice != null) {
            deviceModelBuilder.setProducType (filterDevice.productType);
            deviceModelBuilder.setModelId (filterDevice.modelId);
        }
        List<ScanResult> scanResults = scanner.getSynchronizedResult(6000L, deviceModelBuilder.build());
        return scanResults;
    }


}
