package com.daltanor.phonecooler.ui.switchlist;

import android.util.Pair;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.util.List;

/**
 * Lists the active and the other known devices, and shows the forget instructions once.
 */
public interface SwitchView extends BaseView {
    void onDevices(List<Pair<BluetoothDevice, BluetoothDevice>> activeDevices,
                   List<Pair<BluetoothDevice, BluetoothDevice>> otherDevices);
    void onShowDialogforgetInstructions();
}
