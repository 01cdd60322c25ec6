/*
 * Presents the lists of active and inactive device pairs and the actions a user can take on them.
 * updateDeviceList reads both lists from the RazerDeviceManager singleton on a background
 * coroutine, delivers them to the view on the main thread, then shows the forget instructions at
 * most once. setToActiveAndSearch, forgetDevices and disconnectAndLaunchSelection each close
 * connections through the same manager before switching, forgetting or leaving for device
 * selection. onResume reloads the lists, so each return to the screen shows the current state.
 */
package com.daltanor.phonecooler.presenters

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Pair
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.scan_connect_pair.ReconnectActivity
import com.daltanor.phonecooler.ui.switchlist.SwitchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SwitchDevicePresenter(view: SwitchView) : BasePresenter<SwitchView>(view) {

    /**
     * Preference key whose default of true means the forget dialog has not yet been shown; it is
     * set to false just before the dialog is shown.
     */
    val PREF_DEVICE_FORGOT_ALERT: String = "showForgetDialog"

    fun updateDeviceList() {
        GlobalScope.launch(Dispatchers.Default)
        {
            var pairedBluetoothDevices0 : List<Pair<BluetoothDevice, BluetoothDevice>> = RazerDeviceManager.getInstance().getActiveDevicesPair()
            var forgottenDevices : List<Pair<BluetoothDevice, BluetoothDevice>> = RazerDeviceManager.getInstance().getNonActiveDevicesPair()
            withContext(Dispatchers.Main)
            {
                view()?.onDevices(pairedBluetoothDevices0, forgottenDevices)
            }
            var share = PreferenceManager.getDefaultSharedPreferences(view()?.getContext())
            // The forget instructions are shown only once, the first time any device is listed
            if (share.getBoolean(PREF_DEVICE_FORGOT_ALERT, true))
            {
                // With both lists empty the flag stays true, so the dialog waits until a later
                // refresh that finds at least one device.
                if (pairedBluetoothDevices0.size > 0 || forgottenDevices.size > 0)
                {
                    share.edit().putBoolean(
                        PREF_DEVICE_FORGOT_ALERT,
                        false
                    ).apply()
                    withContext(Dispatchers.Main)
                    {
                        view()?.onShowDialogforgetInstructions()
                    }
                }
            }
        }
    }

    override fun optionalOnCreate(data: Intent?) {
        super.optionalOnCreate(data)
    }

    fun disconnectAndLaunchSelection()
    {
        // Connections are closed before the manager prepares for a new device.
        RazerDeviceManager.getInstance().closeAllConnections()
        RazerDeviceManager.getInstance().prepareForAddingNewDevice()
        view()?.getContext()?.sendBroadcast(Intent("com.daltanor.audio.killdashaboard"))
        // CLEAR_TASK with NEW_TASK makes the selection screen the only activity in the new task,
        // so Back cannot return to this list.
        val startIntent = Intent(view()?.getContext(), DeviceSelectionActivity::class.java)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        view()?.getContext()?.startActivity(startIntent)
        // overridePendingTransition exists only on Activity, so other context types start the
        // screen without the slide animation.
        if(view()?.getContext() is Activity)
        {
            (view()?.getContext() as Activity).overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
        }
    }

    fun setToActiveAndSearch(device: Pair<BluetoothDevice, BluetoothDevice>) {
        GlobalScope.launch(Dispatchers.Default)
        {
            RazerDeviceManager.getInstance().closeAllConnections()
            // Both devices of the pair are always passed here, even when the second is left out of
            // the extras below.
            RazerDeviceManager.getInstance().switchToActive(listOf(device.first, device.second))
            // ReconnectActivity starts at least 500 ms after switchToActive returns.
            delay(500)
            withContext(Dispatchers.Main) {
                var intent: Intent = Intent(view()?.getContext(), ReconnectActivity::class.java)
                var arr: ArrayList<BluetoothDevice> = ArrayList()
                arr.add(device.first)
                // The second device goes into the extras only when the first requires pairing. For
                // a single device, the list holds one entry.
                if (device.first.isRequirePair)
                    arr.add(device.second)

                // ReconnectActivity receives the device list under "data" and the flag under
                // "fromDisconnect".
                intent.putExtra("fromDisconnect", true)
                intent.putParcelableArrayListExtra("data", arr)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                view()?.getContext()?.startActivity(intent)
            }
        }
    }

    fun forgetDevices(device: Pair<BluetoothDevice, BluetoothDevice>)
    {
        // Connections are closed on the calling thread, and only for an active pair, before the
        // forget runs in the background.
        if(device.first.isActive)
        {
            RazerDeviceManager.getInstance().closeAllConnections()
        }
        GlobalScope.launch(Dispatchers.Default)
        {
            // Uses the same rule as setToActiveAndSearch: both devices are forgotten only when
            // pairing is required.
            if (device.first.isRequirePair)
                RazerDeviceManager.getInstance()
                    .forgetDevices(listOf(device.first, device.second))
            else RazerDeviceManager.getInstance()
                .forgetDevices(listOf(device.first))
        }
    }
    override fun onResume() {
        super.onResume()
        // Reloads the lists on every resume, so a switch or forget is reflected when the user
        // comes back.
        updateDeviceList()
    }
}
