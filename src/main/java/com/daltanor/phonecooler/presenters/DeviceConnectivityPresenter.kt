/*
 * Presenter for the connectivity screen. It listens for BLE connection events on the adapter of
 * the first audio device and, on disconnect, asks the view to open reconnect after one second.
 * init runs from both optionalOnCreate and onInit but only fills the handler and bleAdapter when
 * they are null, so repeat calls change nothing. onResume cancels any pending
 * close-all-connections runnable, ends the process if the manager reports not connected, and
 * registers the listener; onDestroy unregisters it.
 */
package com.daltanor.phonecooler.presenters

import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.commonbluetooth.base.ble.RazerBleConnectionListener
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.connectivity.ConnectivityView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceConnectivityPresenter(view: ConnectivityView) : BasePresenter<ConnectivityView>(view),
    RazerBleConnectionListener {

    /**
     * Bound to the main looper, so gotoReconnect runs on the UI thread whichever thread reports
     * the disconnect.
     */
    private val delayHandler: Handler =  Handler(Looper.getMainLooper());
    /**
     * view() is checked when the runnable fires, because the view may be gone by the end of the
     * delay.
     */
    private val delayReconn: Runnable = Runnable { if (view() != null) view().gotoReconnect(); }

    var bleAdapter: RazerBleAdapter? = null


    /**
     * Shared by every instance and created on the thread that first calls init, since Handler()
     * uses that thread's looper.
     */
    companion object {
        var handler: Handler? = null
    }

    /**
     * Closes all connections and swallows any exception. onResume removes any pending post of it
     * from the shared handler.
     */
    var runnable = Runnable {
        try {
            RazerDeviceManager.getInstance().closeAllConnections()
        } catch (e: Exception) {

        }
    }

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)
        init();
    }
    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        init()
    }

    fun init(){
        if (handler == null) {
            // TODO avoid to use depreciate.
            handler = Handler()
        }
        try {
            if (bleAdapter == null) {
                val devices = RazerDeviceManager.getInstance().audioDevices

                // first() throws NoSuchElementException on an empty list. The catch below then
                // leaves bleAdapter null, so the later ?. calls do nothing and the next init tries
                // again.
                val device = devices.first()

                bleAdapter = RazerDeviceManager.getInstance().getAdapterByAudioDevice(device)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onResume() {
        super.onResume()

        handler?.removeCallbacks(runnable)

        // The connection check runs on Dispatchers.Default, and System.exit(1) ends the whole
        // process, not just this screen.
        GlobalScope.launch (Dispatchers.Default) {
            if (!RazerDeviceManager.getInstance().isConnected) {
                System.exit(1)
            }
        }

        bleAdapter?.addRazerConnectionListener(this)
    }



    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        bleAdapter?.removeRazerConnectionListener(this)
    }

    override fun onException(e: Exception?) {
    }

    override fun onLogs(logs: String?, major: Boolean) {
    }

    override fun onMtuChange(gatt: BluetoothGatt?, mtu: Int) {
    }

    override fun onServicesDiscovered() {
    }

    override fun onConnected(gatt: BluetoothGatt?) {
    }

    override fun onDisconnected(gatt: BluetoothGatt?) {
        // Removing before posting keeps at most one reconnect pending, so quick repeated
        // disconnects restart the 1000 ms wait instead of stacking calls.
        delayHandler.removeCallbacks(delayReconn)
        delayHandler.postDelayed(delayReconn!!,1000)
    }


}
