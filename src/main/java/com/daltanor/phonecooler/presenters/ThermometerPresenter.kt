/*
 * Shows a temperature reading on a TemperatureView, always taken from the primary device's battery
 * field. The reading arrives by two paths: a polled update and Bluetooth notifications. onResume
 * registers the presenter as a data listener on the active audio device's adapter and, for a
 * DashboardActivity view, triggers updateThermometer; onPause cancels the repeat loop and
 * unregisters. updateThermometer works off the main thread and queries the device at most once per
 * three seconds, using the shared lastUpdate. Notifications with a matching type byte write the
 * value to the device and the view directly.
 */
package com.daltanor.phonecooler.presenters

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.util.Log

import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.OTA
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.dashboard.TemperatureView
import com.daltanor.phonecooler.utils.C

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class ThermometerPresenter(view: TemperatureView) : BasePresenter<TemperatureView>(view), RazerBleDataListener {

    companion object {
        /**
         * Shared by every ThermometerPresenter instance, so a presenter created within three
         * seconds of another's device query reuses the cached value; starting at zero makes the
         * first check always query.
         */
        var lastUpdate : Long = 0
    }

    /**
     * Guards updateThermometer so that at most one update runs until the flag is cleared again.
     */
    var updateBatteryCalled = false
    private val runnableUpdateBattery = object : Runnable {
        override fun run() {
            // Removing itself before reposting keeps at most one pending copy of this runnable on
            // delayedHandler.
            delayedHandler.removeCallbacks(this)
            updateThermometer()

            delayedHandler.postDelayed(this, 5000)
        }
    }


    override fun onResume() {
        super.onResume()
        // Without active earbuds, neither the listener nor the initial update is set up.
        if (!RazerDeviceManager.getInstance().hasActiveEarbuds()) {
            return
        }
        try {
            // A failure to reach the adapter is swallowed, leaving this presenter without
            // notifications.
            RazerDeviceManager.getInstance().adapterByActiveAudioDevice.addRazerDataListener(this)
        } catch (e: Exception) {

        }
        if (view() is DashboardActivity) {

            // A previous successful update left the flag set, so it must be cleared here or the
            // next call would return at once.
            updateBatteryCalled = false
            updateThermometer()
        }
    }



    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        if (OTA.isRecentOta()) {
            return
        }
        if (view() !is DashboardActivity) {

            updateBatteryCalled = false
        }
    }

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops the 5-second repeat loop before the listener is removed.
        delayedHandler.removeCallbacks(runnableUpdateBattery)
        try {
            RazerDeviceManager.getInstance().adapterByActiveAudioDevice.removeRazerDataListener(this)
        } catch (e: Exception) {

        }
    }


    fun updateThermometer() {
        // Once set, only onResume, onInit and a failed update clear this flag, so further calls
        // return at once until then, including the 5-second repeats from runnableUpdateBattery.
        if (updateBatteryCalled) {
            return
        }
        updateBatteryCalled = true
        // The result is posted back to Dispatchers.Main separately, because the view is only
        // touched on the main thread.
        GlobalScope.launch(singleThreadExectuor.asCoroutineDispatcher()) {
            try {
               val messages = ArrayList<Any>()
                var updateFromDevice = false
                // Only query the device again if the cached value is older than 3 seconds
                if(System.currentTimeMillis() - lastUpdate > 3000) {
                    updateFromDevice = true
                }
                var temp = 0

                val thisDevice = RazerDeviceManager.getInstance().primary
                if(updateFromDevice) {
                    Log.e("lastUpdate","updating")
                    // Both branches read thisDevice.battery, the same field onCharacteristicNotify
                    // writes; only this branch first calls the device with the active adapter.
                    thisDevice.updateThermometer(RazerDeviceManager.getInstance().adapterByActiveAudioDevice)
                    temp = C.convertedTemp(temperatureView.context, thisDevice.battery)
                } else {
                    Log.e("lastUpdate","reusing value from memory")
                    temp = C.convertedTemp(temperatureView.context, thisDevice.battery)
                }
                if(updateFromDevice) {
                    // The timestamp is set only after the device call returns, so a throw leaves
                    // the next call free to query again.
                    lastUpdate = System.currentTimeMillis()
                }


                GlobalScope.launch(Dispatchers.Main) {
                    temperatureView.onThermometerUpdate(temp,C.isDisplayTempCelsius(temperatureView.context),thisDevice.battery)

                }

            } catch (ex: Exception) {
                Log.e("lastUpdate", "thermometer update failed", ex)
                updateBatteryCalled = false
            }
        }

    }

    internal val temperatureView: TemperatureView
        get() = view() as TemperatureView


    override fun onCharacteristicNotify(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        // Unconfined starts the body on the calling callback thread; any exception is swallowed.
        GlobalScope.launch(Dispatchers.Unconfined) {
            try {
                Log.e("notify","command:" + ByteArrayhelper.toString(data))


                // The frame must hold at least seven bytes; for type byte 0x83 at index 4, byte 5
                // is the value. toInt sign-extends, so 0x1E gives 30 but 0xE2 gives -30.
                if(data.size >= 7) {
                    if(data[4] == 0x83.toByte()) {
                        Log.e("notify","type:" + data[4])
                        var unsigned : Short = data[5].toShort()
                        Log.e("notify","unsigned:" + unsigned)
                        var bat = data[5].toInt()
                        Log.e("notify","bat:" + bat)
                        RazerDeviceManager.getInstance().primary.battery = bat
                        GlobalScope.launch(Dispatchers.Main) {
                            temperatureView.onThermometerUpdate( C.convertedTemp(temperatureView.context, bat),C.isDisplayTempCelsius(temperatureView.context),bat)
                        }
                    }
                }

            } catch (e: Exception) {

            }
        }
    }

    /**
     * Reads are ignored; values arrive only through notifications and updateThermometer.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt?, data: ByteArray?) {
    }

}
