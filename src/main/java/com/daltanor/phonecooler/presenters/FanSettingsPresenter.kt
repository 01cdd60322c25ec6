/*
 * Lets the user pick a fan speed for the primary device and keeps the fan settings view in step
 * with the device. A chosen speed is shown in the view first, then written to the device on the
 * shared single-thread executor, and the device is saved only if the write succeeds. The current
 * speed also comes from queryFanSpeed, run on resume, and from BLE notifications once onResume has
 * registered the presenter as a data listener. Both paths update lastFanSpeedSettings, which lets
 * setFanOnOFF restore the last running speed.
 */
package com.daltanor.phonecooler.presenters

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.FanSpeedSettings
import com.daltanor.phonecooler.ui.dashboard.FanSettingsView
import com.daltanor.phonecooler.ui.ui.bottomSheetList.BottomSheetListFragment
import com.daltanor.phonecooler.ui.ui.bottomSheetList.BottomSheetListItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.asCoroutineDispatcher

class FanSettingsPresenter(view: FanSettingsView) : BasePresenter<FanSettingsView>(view), RazerBleDataListener {

    /**
     * Casts the base presenter's view() to the fan view type.
     */
    private val fanSpeedView: FanSettingsView
        get() = view() as FanSettingsView

    /**
     * setFanSpeed stores any value here, including OFF, while queryFanSpeed and the notify handler
     * never store OFF, so setFanOnOFF filters OFF out again before reusing it.
     */
    var lastFanSpeedSettings: FanSpeedSettings? = null

    /**
     * Builds one sheet row per supported speed. A click's index is used directly on
     * supportedFanSpeed, so the rows must stay in the same order as that list.
     */
    fun showFanspeedOptions(supportManager: FragmentManager) {
        val audioDevice = RazerDeviceManager.getInstance().primary

        val btmFrag = BottomSheetListFragment.newInstance(ContextCompat.getColor(view()!!.context, R.color.colorTaupe))

        val itemList = mutableListOf<BottomSheetListItem>()
        btmFrag.setSheetTitle(view()!!.context.getString(R.string.fan_speed))
        btmFrag.setSheetDescription(view()!!.context.getString(R.string.fan_speed_description_penny))
        println("")
        for (setting in audioDevice!!.supportedFanSpeed) {
            println()
            // For example, if fanSpeedValue is 1, only the setting whose value is 1 is marked
            // selected.
            val selected = setting.value == audioDevice!!.fanSpeedValue.toInt()
            val name = view()!!.context.getString(setting.resourceName)
            Log.e("fan speed ux", "item:${name} selected:${selected}")
            itemList.add(BottomSheetListItem(name, selected, 0))
        }

        btmFrag.onListItemClick { index, item ->
            val selectSetting = audioDevice!!.supportedFanSpeed[index]
            setFanSpeed(selectSetting)
            btmFrag.dismiss()
        }

        btmFrag.setLisItems(itemList)
        btmFrag.show(supportManager, "")

    }

    /**
     * The view is updated before the device write, so the UI shows the new speed even if the write
     * then fails. Running on the shared executor keeps this write in order with queries.
     */
    fun setFanSpeed(newFanSettings: FanSpeedSettings?) {
        GlobalScope.launch(BasePresenter.singleThreadExectuor.asCoroutineDispatcher()) {
            val audioDevice = RazerDeviceManager.getInstance().primary

            lastFanSpeedSettings = newFanSettings
            withContext(Dispatchers.Main) {
                updateByFanSpeedUX(newFanSettings!!)
            }

            val success = audioDevice.setFanSpeed(
                RazerDeviceManager.getInstance().adapterByActiveAudioDevice,
                newFanSettings
            )
            // Only a successful write persists the device.
            if (success) {
                RazerDeviceManager.getInstance().saveAudioDevice(listOf(audioDevice))
            }
        }

    }

    fun setFanOnOFF(on: Boolean) {
        if (!on) {
            val newFanSettings = FanSpeedSettings.OFF
            setFanSpeed(newFanSettings)
        } else {
            // Prefers the last remembered running speed. If that is missing or OFF, it falls back
            // to the first supported speed that is not OFF.
            val newFanSettings = lastFanSpeedSettings?.takeIf { it != FanSpeedSettings.OFF }
                ?: RazerDeviceManager.getInstance().primary.supportedFanSpeed.firstOrNull { it != FanSpeedSettings.OFF }
            setFanSpeed(newFanSettings)
        }
    }

    /**
     * Posts to the main thread, so it can be called from the executor or from a notification
     * thread.
     */
    fun updateByFanSpeedUX(currentFanSpeed: FanSpeedSettings) {
        val audioDevice = RazerDeviceManager.getInstance().primary

        GlobalScope.launch(Dispatchers.Main) {
            fanSpeedView.onFanSettings(audioDevice.supportedFanSpeed, currentFanSpeed)
        }
    }

    /**
     * Does nothing when no device is connected. Otherwise it reads the speed from the device and
     * maps the raw value to a supported setting. An unmatched value leaves the view unchanged.
     */
    fun queryFanSpeed() {
        GlobalScope.launch(BasePresenter.singleThreadExectuor.asCoroutineDispatcher()) {
            if(!RazerDeviceManager.getInstance().isConnected){
                return@launch
            }
            val audioDevice = RazerDeviceManager.getInstance().primary
            if(audioDevice?.supportedFanSpeed!=null){
                audioDevice.updateFanSpeed(RazerDeviceManager.getInstance().adapterByActiveAudioDevice)

                val fanSpeed = audioDevice.supportedFanSpeed.firstOrNull {
                    it.value == audioDevice!!.fanSpeedValue.toInt()
                }

                if (fanSpeed != null) {
                    if (fanSpeed != FanSpeedSettings.OFF)
                        lastFanSpeedSettings = fanSpeed

                    updateByFanSpeedUX(fanSpeed)

                }
            }
        }



    }


    override fun onResume() {
        super.onResume()

        // Without active earbuds, no query is made and no listener is registered. Any exception
        // from registering the listener is swallowed.
        if (!RazerDeviceManager.getInstance().hasActiveEarbuds())
            return

        queryFanSpeed()
        try {
            RazerDeviceManager.getInstance().adapterByActiveAudioDevice.addRazerDataListener(this)
        } catch (ex: Exception) {

        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, data: ByteArray) {

    }

    override fun onCharacteristicNotify(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, data: ByteArray) {

        // Unconfined starts the work on the thread that delivered the notification.
        GlobalScope.launch(Dispatchers.Unconfined) {
            try{
                Log.e("battery", "notifiy:${ByteArrayhelper.toString(data)}")
                // The payload must be at least 8 bytes long and start with the two expected header
                // bytes.
                if (data.size < 8)
                    return@launch

                if (data[0] != (0x05).toByte() || data[1] != 0x39.toByte()) //not a fan speed notification
                    return@launch

                // Only characteristics whose UUID text contains this fragment are handled.
                if (characteristic.uuid.toString().contains("52401526")) {
                    val audioDevice = RazerDeviceManager.getInstance().primary
                    val newFanSettingsV = data[2]
                    // Byte 2 carries the speed value, and values above 2 are ignored.
                    if (newFanSettingsV > 2)
                        return@launch

                    // The raw value is stored on the device before it is matched to a setting.
                    audioDevice.fanSpeedValue = newFanSettingsV
                    val fanSpeed =  audioDevice.supportedFanSpeed.firstOrNull {
                        it.value == audioDevice!!.fanSpeedValue.toInt()
                    }

                    // As in queryFanSpeed, OFF updates the view but is not remembered as the last
                    // speed.
                    fanSpeed?.let {
                        if (fanSpeed != FanSpeedSettings.OFF)
                            lastFanSpeedSettings = fanSpeed

                        updateByFanSpeedUX(fanSpeed)
                    }
                }
            }catch (e:Exception){

            }

        }
    }
}
