/*
 * Presenter that reads and writes the primary device's range booster setting on a background
 * coroutine. queryRangeBooster runs on every resume: it finds the supported setting matching the
 * device's current value and hands both the list and that match to the view on the main thread.
 * setRangeBooster sends a new setting only when it differs from the current value, then logs an
 * analytics event with the device name and the compatibility-mode state.
 */
package com.daltanor.phonecooler.presenters

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.RangeBoosterSettings
import com.daltanor.phonecooler.ui.dashboard.RangeBoostSettingsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RangeBoosterSettingsPresenter(view: RangeBoostSettingsView) : BasePresenter<RangeBoostSettingsView>(view) {

    fun setRangeBooster(rangeBoosterSettings: RangeBoosterSettings) {
        GlobalScope.launch(Dispatchers.Default) {

            // Without a primary device, nothing is sent or logged.
            val device =  RazerDeviceManager.getInstance().primary ?: return@launch
            // When the requested value already equals the device's current value, there is no
            // write and no event.
            if(device.rangeBoosterValue.toInt() != rangeBoosterSettings.value){

                RazerDeviceManager.getInstance().setRangeBooster(device, rangeBoosterSettings)

                try {
                    val bundle = Bundle()
                    bundle.putString("device_name", device.name)
                    // A value of 0 is reported as compatibility mode on; any other value is
                    // reported as off.
                    if (rangeBoosterSettings.value == 0) {
                        bundle.putString("compatibility_mode", "on")
                    } else {
                        bundle.putString("compatibility_mode", "off")
                    }

                    // If the view is gone or has no context, the event is dropped.
                    view()?.getContext()?.let {
                        FirebaseAnalytics.getInstance(it)
                            .logEvent("compatibility_toggle", bundle)
                    }
                } catch (e: Exception) {
                    // analytics failures are ignored
                }
            }

        }
    }

    fun queryRangeBooster() {
        GlobalScope.launch(Dispatchers.Default) {

            if(!RazerDeviceManager.getInstance().isConnected)
                return@launch

            val device =  RazerDeviceManager.getInstance().primary ?: return@launch

            // If the supported list is null or no entry matches the current value, the view is
            // never called.
            var rangeBoosterSettings = device.supportedRangeBoosterSettings?.firstOrNull {
                it.value == device.rangeBoosterValue.toInt()
            } ?: return@launch


            // The view callback must run on the main dispatcher because it updates UI.
            withContext(Dispatchers.Main) {
                view()?.onRangeBoosterReady(
                    device.supportedRangeBoosterSettings,
                    rangeBoosterSettings
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        queryRangeBooster()
    }
}
