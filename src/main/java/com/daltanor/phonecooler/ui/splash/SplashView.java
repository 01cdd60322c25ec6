package com.daltanor.phonecooler.ui.splash;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.util.ArrayList;

/**
 * Where the launch screen sends the user: reconnect, device selection, force update or dashboard.
 */
public interface SplashView extends BaseView {
    void gotoReconnect(ArrayList<BluetoothDevice> devices);
    void gotoDeviceSelection();
    void showForceUpdate(String marketUrl, String directDownload);
    void stillConnectedGotoDashboard();
}
