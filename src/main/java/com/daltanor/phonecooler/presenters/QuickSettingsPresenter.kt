/*
 * Keeps a dashboard view in step with the primary earbud's quick-settings mode and its history of
 * quick-connect hosts. The presenter registers as a BLE data listener on the adapter for the
 * active audio device in onInit and unregisters in onDestroy. Notifications update the primary
 * device's quickSettingsValue and host list on an IO coroutine, and results reach the view on the
 * main thread. User actions go through setQuickSettings or quickConnect, which send commands
 * through RazerDeviceManager on background coroutines, while onResume refreshes at once and again
 * two seconds later.
 */
package com.daltanor.phonecooler.presenters

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.QUICKSettings
import com.daltanor.phonecooler.model.QuickConnectHost
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.dashboard.QuickSettingsView
import com.daltanor.phonecooler.ui.ui.SmartLinkBottomSheet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickSettingsPresenter(view: QuickSettingsView) : BasePresenter<QuickSettingsView>(view),
    RazerBleDataListener {
    /**
     * If the lookup in onInit throws, this stays uninitialized, and every later access throws; the
     * try blocks in onInit and onDestroy swallow that.
     */
    lateinit var adatper: RazerBleAdapter
    /**
     * Preference key where setQuickSettings stores the last mode whose value is above zero;
     * smartLinkOnOff reads it back when switching on.
     */
    var quicksettingsKey = "lastQuickSettings"
    /**
     * Kept so updateHostListIfVisible can refresh the sheet opened by showQuickConnectDialog; null
     * until that dialog is first shown.
     */
    private var smartLinkBottomSheet: SmartLinkBottomSheet? = null
    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        try {
            adatper = RazerDeviceManager.getInstance().adapterByActiveAudioDevice
        } catch (e: Exception) {

        }


        // Separate try so a failed adapter lookup above still lets onInit finish without
        // registering.
        try {
            adatper.addRazerDataListener(this)
        } catch (e: Exception) {

        }


    }

    override fun onDestroy() {
        try {
            adatper.removeRazerDataListener(this)
        } catch (e: Exception) {

        }

        super.onDestroy()
    }

    override fun onCharacteristicNotify(gatt: BluetoothGatt?,c: BluetoothGattCharacteristic?, data: ByteArray?) {
        // GlobalScope coroutines are not tied to the presenter's lifecycle and may run after
        // onDestroy, which is why every view access goes through view()?.
        GlobalScope.launch(Dispatchers.IO) {
            if (RazerDeviceManager.getInstance().hasActiveEarbuds() && RazerDeviceManager.getInstance().isConnected) {
                try {
                    val pri = RazerDeviceManager.getInstance().primary
                    if (data != null) {
                        // A packet whose first byte matches the get-quick-settings command carries
                        // the new mode in byte 3. An empty array throws here and is only printed
                        // by the catch below.
                        if(data[0] == pri.createGetQuickSettings()[0]){
                            pri.quickSettingsValue = data[3]
                            updateByValue(pri, true)
                        }
                    }

                    // Host-change packets start with 0x2D 0x02, and byte 3 is the event code
                    // handled by the when below.
                    if (data != null && data[0].toInt() == 0x2D && data[1].toInt() == 0x02) { //smartlink changed

                        // If no host can be extracted, the coroutine ends without notifying the
                        // view.
                        val host = QuickConnectHost.extractFromNotify(data) ?: return@launch
                        when(data[3].toInt()){
                            0->{
                                // Code 0 removes only the first entry equal to the host.
                                val idx = pri.quickConnectHostHistory.indexOfFirst { it.equals(host) }
                                if(idx > -1) pri.quickConnectHostHistory.removeAt(idx)
                            }
                            1->{
                                // Code 1 marks every equal entry connected; if none exists, the
                                // host is inserted at index 0 already marked connected.
                                var found = false
                                pri.quickConnectHostHistory.forEach {
                                    if(it.equals(host)){
                                        it.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED
                                        found = true
                                    }
                                }
                                if(!found){
                                    host.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED
                                    pri.quickConnectHostHistory.add(0, host) //insert on top of list
                                }
                            }
                            // Code 2 first resets every entry to idle, so only matching entries
                            // end up connected; code 3 sets just the matching entries idle and
                            // leaves the others as they were. Any other code changes nothing, but
                            // the view is still refreshed.
                            2,3->{
                                if(data[3].toInt() == 2) pri.quickConnectHostHistory.forEach { it.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_IDLE }

                                pri.quickConnectHostHistory.forEach {
                                    if(it.equals(host)){
                                        if(data[3].toInt() == 2) it.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED
                                        else it.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_IDLE
                                    }
                                }

                            }
                        }
                        // Passes the history list object itself, so the view sees later changes
                        // made to it.
                        GlobalScope.launch(Dispatchers.Main) {
                            view()?.onQuickConnectHostsUpdate(pri.quickConnectHostHistory)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, data: ByteArray?) {
    }
    /**
     * When switching on, restores the stored mode, or GAMING_MODE_ON_QC_OFF if nothing is stored;
     * a stored int matching no enum value sends nothing. view()!! throws if the view is gone.
     */
    fun smartLinkOnOff(value: Boolean){
        if (value) {
            PreferenceManager.getDefaultSharedPreferences(view()!!.context)
                .getInt(quicksettingsKey, QUICKSettings.GAMING_MODE_ON_QC_OFF.value).let { qs ->
                    for (set in QUICKSettings.values().toList()) {
                        if (qs == set.value) {
                            setQuickSettings(set)
                            return
                        }
                    }
                }
        } else {
            setQuickSettings(QUICKSettings.OFF)
        }
    }
    fun quickConnect(host: QuickConnectHost) {
        // A host that is already connected needs no request.
        if (host.connectionState == QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED) return //ignore

        // Only one connection attempt may be pending: if any host is CONNECTING the tap is
        // dropped. An exception here is swallowed and the attempt goes ahead.
        try {
            RazerDeviceManager.getInstance().primary.quickConnectHostHistory.forEach {
                if (it.connectionState == QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTING) {
                    Log.e("pending connectioin", "ignorning recon")
                    return
                }
            }
        }catch (e: Exception){

        }

        // Not guarded, so a failing primary lookup throws to the caller.
        RazerDeviceManager.getInstance().primary.quickConnectHostHistory.forEach {
            it.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_IDLE
        }
        host.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTING


        GlobalScope.launch(Dispatchers.Main) {
            view()?.onQuickConnectHostsUpdate(RazerDeviceManager.getInstance().primary.quickConnectHostHistory)

        }

        // The 500 ms delay lets the main-thread update above show the CONNECTING state before the
        // command runs.
        GlobalScope.launch(Dispatchers.Default) {
            try {
                delay(500)
                RazerDeviceManager.getInstance()
                    .quickConnectHost(RazerDeviceManager.getInstance().primary, host.macAddress)
            } catch (e: Exception) {

            }
        }
    }
    fun showQuickConnectDialog(){

        RazerDeviceManager.getInstance().primary.let {
            smartLinkBottomSheet =  SmartLinkBottomSheet(it.quickConnectHostHistory, it.quickSettingsValue-1, 0)
            smartLinkBottomSheet?.show(view()!!.useFragmentManager(), "smartlink")
        }

    }
    fun updateHostListIfVisible(hosts: List<QuickConnectHost>){
        // toList gives the sheet its own list, and nothing is pushed while the sheet is hidden or
        // was never created.
        if(smartLinkBottomSheet?.isVisible == true)  smartLinkBottomSheet?.updateList(hosts.toList())
    }
    fun setQuickSettings(quickSettings: QUICKSettings){
        // Taken before launching so the preference write does not need the view once the coroutine
        // runs.
        val prefsContext = view()?.context?.applicationContext
        GlobalScope.launch(Dispatchers.Default) {
            RazerDeviceManager.getInstance().primary.let {
                RazerDeviceManager.getInstance().setQuickSettings(it, quickSettings)
                // commit writes synchronously, which is acceptable on this background dispatcher.
                if(quickSettings.value > 0 && prefsContext != null) PreferenceManager.getDefaultSharedPreferences(prefsContext).edit().putInt(
                    quicksettingsKey, quickSettings.value).commit()
                try{
                    val params = Bundle()
                    // Value 1 logs gaming_mode, 2 logs quick_connect, and any other value logs
                    // off.
                    if(quickSettings.value == 1) params.putString("quick_settings", "gaming_mode")
                    else if(quickSettings.value == 2) params.putString("quick_settings", "quick_connect")
                    else  params.putString("quick_settings", "off");
                    view()?.context?.let { context ->
                        FirebaseAnalytics.getInstance(context).logEvent("auto_connect_switch_toggle", params);
                    }
                } catch (e: Exception){

                }
                // Re-reads the device's mode after the change, so the view gets the device's
                // answer rather than the requested setting.
                val newqs = RazerDeviceManager.getInstance().updateQuickSettings(it)
                withContext(Dispatchers.Main){
                    view()?.onQuickSettingsReady(QUICKSettings.values().asList(), newqs,  it.quickConnectHostHistory, false)

                }
            }

        }
    }
    /**
     * Builds a single-choice dialog from supportedQuickSettings, preselecting the current mode,
     * and sends a change on OK.
     */
    fun showQuickSettingsList(){
        RazerDeviceManager.getInstance().primary.let {
            val builder = MaterialAlertDialogBuilder(
                    view()!!.context, R.style.MaterialAlertDialog_TimeOutAlert
            )
            builder.setTitle(view()!!.context.getString(R.string.quick_settings))

            val list = arrayOfNulls<CharSequence>(it.supportedQuickSettings.size)
            var idx = 0
            it.supportedQuickSettings.forEachIndexed { index, quicksettings ->
                list[index] = quicksettings.getString(view()?.context)
                // The loop does not break, so the last match wins; with no match idx stays 0. For
                // example, supported values [1, 2] with current value 2 give idx 1.
                if (quicksettings.value == it.quickSettingsValue.toInt()) idx = index
            }

            var selectedQSIdx = idx
            builder.setSingleChoiceItems(list, idx){ dialog, which ->
                selectedQSIdx = which
            }
            builder.setPositiveButton(view()!!.context.getText(R.string.ok)) { dialog, which ->
                if (selectedQSIdx != idx) {

                    val set = it.supportedQuickSettings.get(selectedQSIdx)
                    setQuickSettings(set)
                }

                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()

        }
    }
    /**
     * Posts to the view only when quickSettingsValue matches a supported setting; a null list or
     * no match leaves the view untouched. fromNotification is passed through.
     */
    fun updateByValue(primary: BluetoothDevice, fromNotification:Boolean = false){
        GlobalScope.launch(Dispatchers.IO) {
            if(primary.supportedQuickSettings ==null) return@launch
            var thisQuicksettings: QUICKSettings? = null
            for(set in primary.supportedQuickSettings){
                if(set.value== primary.quickSettingsValue.toInt()){
                    thisQuicksettings = set
                    break
                }
            }
            if(thisQuicksettings == null) return@launch
            withContext(Dispatchers.Main){
                view()?.onQuickSettingsReady(primary.supportedQuickSettings, thisQuicksettings, primary.quickConnectHostHistory, fromNotification)
            }

        }
    }
    override fun onResume() {
        super.onResume()
        try {
            val pri = RazerDeviceManager.getInstance().primary
            // First refresh uses whatever the primary device already holds.
            updateByValue(pri)

        } catch (e: Exception) {
        }
        GlobalScope.launch(Dispatchers.Default) {
            // After two seconds the host history is reloaded from the active audio adapter and the
            // view is refreshed again; failures in either step are swallowed.
            delay(2000)
            try {
                val pri = RazerDeviceManager.getInstance().primary
                pri.updateQuickConnectHostHistory(   RazerDeviceManager.getInstance().adapterByActiveAudioDevice)
                updateByValue(pri)

            } catch (e: Exception) {
            }
        }
    }
}
