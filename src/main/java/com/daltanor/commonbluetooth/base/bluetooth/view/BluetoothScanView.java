package com.daltanor.commonbluetooth.base.bluetooth.view;

import android.bluetooth.le.ScanResult;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType;

import java.util.List;

/**
 * The screen behind a RazerBluetoothScanPresenter.
 */
public interface BluetoothScanView extends BaseView {
    void result(List<ScanResult> results);

    void scanStart();

    void scanStop();

    void scanTimeOut();

    void scanTimeOut(int errorCode);

    void permissionRequired(PermissionType type);

    void prerequisitComplete();

    void locationPermissionGranted();

    void locationNotEnabled();

    void createdABond();

    void onBluetoothUserEnabled();

    void onBluetoothNotEnabled();

    void permissionButtonEnable();

    void permissionButtonDisable();

    void showSearching();

    void done();

    void onFailedToDiscoverInScan();
}
