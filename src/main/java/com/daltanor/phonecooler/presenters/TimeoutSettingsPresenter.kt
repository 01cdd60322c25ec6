/*
 * Connects the timeout settings view to the primary device held by RazerDeviceManager.
 * showTimeoutOptions builds a bottom sheet from the device's supported timeouts and marks the one
 * that matches its current value. A tap on a row goes to setTimeout, which updates the view first
 * and then writes the value to the device. onResume reads the device's current timeout through
 * queryTimeoutSettings, and both device calls run on a coroutine dispatcher made from
 * singleThreadExectuor. View updates always end up on the main dispatcher through
 * updateViewByTimeoutSettings.
 */
package com.daltanor.phonecooler.presenters

import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.TimeoutSettings
import com.daltanor.phonecooler.ui.dashboard.TimeoutSettingsView
import com.daltanor.phonecooler.ui.ui.bottomSheetList.BottomSheetListFragment
import com.daltanor.phonecooler.ui.ui.bottomSheetList.BottomSheetListItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TimeoutSettingsPresenter(view: TimeoutSettingsView) : BasePresenter<TimeoutSettingsView>(view) {


    fun showTimeoutOptions(supportManager: FragmentManager) {
        val device = RazerDeviceManager.getInstance().primary
        val fragmentTimeout = BottomSheetListFragment.newInstance(ContextCompat.getColor(timeoutView.context, R.color.colorTaupe))
        val anchorList = arrayListOf<BottomSheetListItem>()
        var title = timeoutView.context.getString(R.string.auto_shutoff)
        fragmentTimeout.setSheetTitle(title)
        var description = timeoutView.context.getString(R.string.auto_shut_off_penny_description)
        fragmentTimeout.setSheetDescription(description)
        // Only the timeout values 0 and 1 are offered in the sheet
        val timeoutlist = device.supportedTimeout.filter { timeoutSettings -> timeoutSettings.value == 0 || timeoutSettings.value == 1 }
        println("")
        for (item in timeoutlist) {
            println()
            // A row is marked selected when its value equals the device's stored
            // timeoutSettingsValue converted to Int.
            var isSelected = item.value == device.timeoutSettingsValue.toInt()
            var customTitle = timeoutView.context.getString(item.resourceName)
            Log.e("fan speed ux", "item:" + customTitle + " selected:" + isSelected)
            anchorList.add(BottomSheetListItem(customTitle, isSelected, 0))
        }

        // The tap position indexes the filtered timeoutlist, which works because anchorList got
        // exactly one row per filtered entry in the same order. For example, position 1 selects
        // the second filtered entry.
        fragmentTimeout.onListItemClick { position: Int, bottomSheetListItem: BottomSheetListItem ->
            val timeout = timeoutlist[position]
            setTimeout(timeout)
            fragmentTimeout.dismiss()
        }
        fragmentTimeout.setLisItems(anchorList)
        fragmentTimeout.show(supportManager, "")
    }


    fun setTimeout(newTimeout: TimeoutSettings) {
        singleThreadExectuor.asCoroutineDispatcher().let {
            GlobalScope.launch(it) {
                val device = RazerDeviceManager.getInstance().primary
                // The view shows the new timeout before the device write, so it still shows that
                // value if setTimeoutValue returns false.
                withContext(Dispatchers.Main) {
                    updateViewByTimeoutSettings(newTimeout)
                }

                // The device is saved through saveAudioDevice only when setTimeoutValue reports
                // success.
                if (device.setTimeoutValue(RazerDeviceManager.getInstance().adapterByActiveAudioDevice,
                                newTimeout)) {
                    RazerDeviceManager.getInstance().saveAudioDevice(listOf(device))
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // No query is made without active earbuds, so the view keeps its previous state.
        if(!RazerDeviceManager.getInstance().hasActiveEarbuds()) return
        queryTimeoutSettings()

    }


    /**
     * The view receives the full supportedTimeout list, not the two-value list the sheet filters
     * to. Because this posts to Main itself, any thread may call it.
     */
    fun updateViewByTimeoutSettings(currentTimeout: TimeoutSettings) {
        val device = RazerDeviceManager.getInstance().primary
        GlobalScope.launch(Dispatchers.Main) {
            timeoutView.onTimeoutSettings(device.supportedTimeout, currentTimeout)

        }
    }

    fun queryTimeoutSettings() {
        singleThreadExectuor.asCoroutineDispatcher().let {
            GlobalScope.launch(it) {
                // When not connected, the query stops before touching the device.
                if (!RazerDeviceManager.getInstance().isConnected) return@launch

                val device = RazerDeviceManager.getInstance().primary
                if (device?.supportedTimeout != null) {

                    // updateTimeout runs before the lookup, so the match below uses whatever
                    // timeoutSettingsValue it leaves.
                    device.updateTimeout(RazerDeviceManager.getInstance().adapterByActiveAudioDevice)
                    // If no supported entry has the current value, the view is not updated.
                    val currentTimeout = device.supportedTimeout.firstOrNull { timeoutSettings -> timeoutSettings.value == device.timeoutSettingsValue.toInt() }
                    if (currentTimeout != null) updateViewByTimeoutSettings(currentTimeout)
                    else return@launch


                }
            }
        }

    }

    /**
     * Each access casts the result of view() again rather than keeping a reference.
     */
    private val timeoutView: TimeoutSettingsView
        get() = view() as TimeoutSettingsView
}
