/*
 * Runs one LE scan of fixed length on the calling thread. It checks the adapter, starts a
 * low-latency scan with the given system filters, sleeps, stops the scan and copies what it
 * collected. The callback applies the DeviceModelFilter and stores results by address in insertion
 * order. A device seen again keeps its first position but holds its latest result.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A blocking LE scan with the given filters: one result per address, the latest.
 */
public class RazerBleScanner {
    private final Context context;
    private final List<ScanFilter> filters;

    public RazerBleScanner(Context context, List<ScanFilter> filters) {
        this.context = context.getApplicationContext();
        this.filters = filters;
    }

    /** Scans for timeoutMs on the calling thread and returns what passed modelFilter. */
    public List<ScanResult> getSynchronizedResult(long timeoutMs, final DeviceModelFilter modelFilter)
            throws BleNotEnabledException, BleNotSupportedException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager or adapter means the phone has no Bluetooth.
        if (adapter == null) throw new BleNotSupportedException("no Bluetooth adapter");
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off, so both cases map to not
        // enabled.
        if (!adapter.isEnabled() || scanner == null) throw new BleNotEnabledException("Bluetooth is off");

        final Map<String, ScanResult> found = new LinkedHashMap<>();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (!modelFilter.matches(result)) return;
                // Locked because results arrive on the callback thread while the caller later
                // reads the map.
                synchronized (found) {
                    found.put(result.getDevice().getAddress(), result);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results get the same filtering, one at a time.
                for (ScanResult result : results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Skipped when Bluetooth was switched off during the scan.
            if (adapter.isEnabled()) scanner.stopScan(callback);
        }
        synchronized (found) {
            // A copy, so callbacks cannot change the list handed to the caller.
            return new ArrayList<>(found.values());
        }
    }
}
