/*
 * Reports the device manager's connection state to a connection view on resume: the presenter
 * registers as the manager's listener when built, checks the state shortly after creation, and
 * reports the final result when onFinished arrives. View calls run on the main dispatcher.
 */
package com.daltanor.phonecooler.presenters

import android.content.Intent
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.scan_connect_pair.ConnectionView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResumeConnectionPresenter(view: ConnectionView) : FirstConnectionPresenter<ConnectionView>(view), RazerDeviceManager.ConnectionListener {
    /**
     * Set to true in onFinished; nothing in this file reads it.
     */
    var timedOutBefore = false

    init {
        // This registration lasts until onDestroy passes null.
        RazerDeviceManager.getInstance().setConnectionListener(this)
    }

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)

        GlobalScope.launch(Dispatchers.Default) {
            // After a 100 ms wait on a background dispatcher, the state is read and only view
            // calls switch to Main.
            delay(100)
            if (RazerDeviceManager.getInstance().isConnected) {
                withContext(Dispatchers.Main) {
                    view()?.onSuccessConnection(RazerDeviceManager.getInstance().audioDevices, false)
                }
            } else if (!RazerDeviceManager.getInstance().isConnected && RazerDeviceManager.getInstance().isConnecting) {
                withContext(Dispatchers.Main) {
                    view()?.onConnecting()
                }
            }
        }
    }

    override fun onConnecting() { }

    override fun onResume() {
        super.onResume()
    }

    override fun onFinished() {
        // Success or failure is chosen only by isConnected at this moment.
        timedOutBefore = true
        GlobalScope.launch(Dispatchers.Default) {
            if (RazerDeviceManager.getInstance().isConnected) {
                withContext(Dispatchers.Main) {
                    view()?.onSuccessConnection(RazerDeviceManager.getInstance().audioDevices, false)
                }
            } else {
                withContext(Dispatchers.Main) {
                    view()?.onFailedToConnect()
                }
            }
        }
    }

    override fun onDestroy() {
        // Drops the registration made in init before the superclass teardown.
        RazerDeviceManager.getInstance().setConnectionListener(null)
        super.onDestroy()
    }
}
