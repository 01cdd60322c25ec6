package com.daltanor.commonbluetooth.base.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.daltanor.commonbluetooth.base.BasePresenter;
import com.daltanor.commonbluetooth.base.ble.DeviceModelFilter;
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks what an LE scan needs, in this order: the Bluetooth scan and connect permissions (the
 * location permission below Android 12), Bluetooth on, location on (below Android 12); it reports
 * the first thing missing, or prerequisitComplete. Then scans for a time window with the filters
 * and reports scanStart, scanStop and result(list) or scanTimeOut(). Checked again on each resume;
 * Bluetooth being switched on is reported through onBluetoothUserEnabled.
 */
public class RazerBluetoothScanPresenter extends BasePresenter<BluetoothScanView> {
    private final Activity activity;
    private final List<ScanFilter> filters;
    private final Map<String, ScanResult> results = new LinkedHashMap<>();
    private volatile DeviceModelFilter modelFilter = new DeviceModelFilter.Builder().build();
    private BluetoothLeScanner scanner;
    private boolean receiverRegistered;

    public RazerBluetoothScanPresenter(Activity activity, BluetoothScanView view, List<ScanFilter> filters) {
        super(view);
        this.activity = activity;
        this.filters = filters;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!modelFilter.matches(result)) return;
            synchronized (results) {
                results.put(result.getDevice().getAddress(), result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> batch) {
            for (ScanResult result : batch) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            delayedHandler.post(() -> {
                delayedHandler.removeCallbacks(scanWindowEnd);
                stopScanner();
                BluetoothScanView v = view();
                if (v == null) return;
                v.scanStop();
                v.scanTimeOut(errorCode);
            });
        }
    };

    private final Runnable scanWindowEnd = new Runnable() {
        @Override
        public void run() {
            stopScanner();
            List<ScanResult> found;
            synchronized (results) {
                found = new ArrayList<>(results.values());
            }
            BluetoothScanView v = view();
            if (v == null) return;
            v.scanStop();
            if (found.isEmpty()) v.scanTimeOut();
            else v.result(found);
        }
    };

    private final BroadcastReceiver bluetoothState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothScanView v = view();
            if (v != null && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                v.onBluetoothUserEnabled();
            }
        }
    };

    @Override
    public void onInit(Intent intent) {
        super.onInit(intent);
        if (!receiverRegistered) {
            activity.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            receiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRequiredPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        justStopNoUI();
        if (receiverRegistered) {
            activity.unregisterReceiver(bluetoothState);
            receiverRegistered = false;
        }
    }

    /** Reports the first missing prerequisite, or prerequisitComplete; true when nothing is missing. */
    public boolean checkRequiredPermission() {
        BluetoothScanView v = view();
        if (v == null) return false;
        PermissionType missing = missingPermission();
        if (missing != null) {
            v.permissionRequired(missing);
        } else if (!isBluetoothOn()) {
            v.onBluetoothNotEnabled();
        } else if (!isLocationOn()) {
            v.permissionRequired(PermissionType.GPS_PERMISSION);
        } else {
            v.prerequisitComplete();
            return true;
        }
        return false;
    }

    /** The same checks, without reporting. */
    public boolean hasAllPermissions() {
        return missingPermission() == null && isBluetoothOn() && isLocationOn();
    }

    /** Scans for windowMs; productType and modelId of -1 filter nothing. */
    public void startScan(long windowMs, int productType, int modelId) {
        if (!hasAllPermissions()) {
            checkRequiredPermission();
            return;
        }
        DeviceModelFilter.Builder builder = new DeviceModelFilter.Builder();
        if (productType != -1) builder.setProducType((byte) productType);
        if (modelId != -1) builder.setModelId((byte) modelId);
        modelFilter = builder.build();
        justStopNoUI();
        synchronized (results) {
            results.clear();
        }
        scanner = adapter().getBluetoothLeScanner();
        BluetoothScanView v = view();
        if (v != null) v.scanStart();
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        delayedHandler.postDelayed(scanWindowEnd, windowMs);
    }

    public void stopScanImmediately() {
        justStopNoUI();
        BluetoothScanView v = view();
        if (v != null) v.scanStop();
    }

    /** Stops the scan without telling the view (it may be gone). */
    public void justStopNoUI() {
        delayedHandler.removeCallbacks(scanWindowEnd);
        stopScanner();
    }

    private void stopScanner() {
        BluetoothAdapter adapter = adapter();
        if (scanner != null && adapter != null && adapter.isEnabled()) scanner.stopScan(scanCallback);
        scanner = null;
    }

    private PermissionType missingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!granted(Manifest.permission.BLUETOOTH_SCAN)) return PermissionType.BLUETOOTH_SCAN;
            if (!granted(Manifest.permission.BLUETOOTH_CONNECT)) return PermissionType.BLUETOOTH_CONNECT;
        } else if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return PermissionType.LOCATION_ENABLED;
        }
        return null;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private boolean isBluetoothOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null;
    }

    private boolean isLocationOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return true;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
