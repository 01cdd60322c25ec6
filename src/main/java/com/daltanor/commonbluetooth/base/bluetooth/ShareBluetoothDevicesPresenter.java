package com.daltanor.commonbluetooth.base.bluetooth;

import android.content.Context;

import com.daltanor.commonbluetooth.base.BasePresenter;
import com.daltanor.commonbluetooth.base.bluetooth.view.ShareBluetoothResourceView;

/**
 * Presenter for the devices shared between apps on this phone (see SharedResourceUtil).
 */
public class ShareBluetoothDevicesPresenter extends BasePresenter<ShareBluetoothResourceView> {
    public ShareBluetoothDevicesPresenter(Context context, ShareBluetoothResourceView view) {
        super(view);
    }
}
