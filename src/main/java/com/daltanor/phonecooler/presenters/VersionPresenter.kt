/*
 * Reads firmware version and pairing state from the RazerDeviceManager singleton on
 * Dispatchers.Default and hands them to the view on the main thread. Each onResume starts a fresh
 * query, and results are dropped whenever view() returns null.
 */
package com.daltanor.phonecooler.presenters

import android.content.Intent
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.dashboard.FirmwareVersionView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VersionPresenter(view: FirmwareVersionView) : BasePresenter<FirmwareVersionView>(view) {

    override fun optionalOnCreate(intent: Intent) {
        super.optionalOnCreate(intent)
    }

    fun updateVersion() {
        GlobalScope.launch(Dispatchers.Default) {
            // Versions are sent only when at least one audio device exists and the manager reports
            // a connection; otherwise the view gets empty strings.
            if (RazerDeviceManager.getInstance().audioDevices.isNotEmpty() && RazerDeviceManager.getInstance().isConnected) {
                val primary = RazerDeviceManager.getInstance().primary
                withContext(Dispatchers.Main) {
                    // The pretty form comes first, then the padded form.
                    view()?.onVersionReady(primary.firmwareVersionPretty, primary.firmwareVersionPadded)
                }
            } else {
                withContext(Dispatchers.Main) {
                    view()?.onVersionReady("", "")
                }
                withContext(Dispatchers.Main) {
                    view()?.onVersionReady("", "")
                }
            }
            // Runs after either branch, so pairing state is reported whether or not a version was
            // found.
            withContext(Dispatchers.Main) {
                view()?.hasPaired(RazerDeviceManager.getInstance().audioDevices.isNotEmpty())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateVersion()
    }
}
