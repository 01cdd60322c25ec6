/*
 * Reconnects to previously known audio devices through a ResumeConnectionPresenter and mirrors
 * progress in scanViewModelScanning, which ScanPairActivity provides. Both presenters are created
 * before super.onCreate and are returned from getPresenters. Connection callbacks are mapped to
 * scanning-state changes. Abandoning the reconnect forgets the stored devices and restarts at
 * DeviceSelectionActivity in a fresh task.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.RazerBluetoothScanPresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.phonecooler.AudioApplication
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.presenters.ResumeConnectionPresenter
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.utils.DeviceThemeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The connect attempt starts exactly once, either from onCreate when permissions are already
 * granted or from ScanPairActivity's prerequisitComplete. isPreReqComplete, which both read,
 * guards against a second start.
 */
class ReconnectActivity : ScanPairActivity(), FragmentScanOrConnect.ScanConnectFragmentListener,
    ConnectionView {


    /**
     * Assigned in onCreate before super.onCreate; any earlier call to getPresenters,
     * startScanOrConnect or onBackPressed would throw UninitializedPropertyAccessException.
     */
    private lateinit var resumeConnectionPresenter: ResumeConnectionPresenter

    var isPrereqComplete = false
    /**
     * Only the presence of the "fromDisconnect" extra is checked, not its value; the flag is
     * forwarded to connect.
     */
    var fromDisconnect = false

    override fun onConnecting() {
        scanViewModelScanning.scanningConnectingStarted()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * A failed connection sets the scanning state to -1 (timeout), not 0.
     */
    override fun onFailedToConnect() {
        scanViewModelScanning.scanningConnectionTimeout()
    }

    override fun scanTimeOut(errorCode: Int) {
        //Do Nothing
    }

    override fun isMenuIsVisible(visible: Boolean) {
        findViewById<View>(R.id.emptyView).isVisible = visible
        menusettings?.isVisible = visible
    }

    override fun addNewDevice() {
        // A failure to forget devices is swallowed so that navigation still happens.
        try {
            RazerDeviceManager.getInstance().forgetDevices()
        } catch (ee: java.lang.Exception) {
        }
        val pairIntent = Intent(this, DeviceSelectionActivity::class.java);
        // Clearing the task makes DeviceSelectionActivity the only activity in the new task;
        // finish below also removes this one.
        pairIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        pairIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        startActivity(pairIntent)
        finish()
        // Called after finish so that the slide animations replace the default exit transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    override fun onBluetoothUserEnabled() {
        try {
            if (btPermissionDialogFragment != null) {
                btPermissionDialogFragment!!.dismiss()
            }
            // Waits 500 ms on the main thread after the dialog is dismissed before rechecking
            // permissions; the launch is in GlobalScope, so it is not cancelled with the activity.
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                scanPresenter?.checkRequiredPermission()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startScanOrConnect() {
        scanViewModelScanning.scanningConnectingStarted()
        // Passes every active audio device, not only the first one.
        resumeConnectionPresenter.connect(
            RazerDeviceManager.getInstance().activeAudioDevices,
            fromDisconnect
        )
    }

    override fun getTheme(): Resources.Theme {

        val theme: Resources.Theme = super.getTheme()
        try {
            // first() throws on an empty active-device list; the exception is caught, and the
            // unmodified base theme is returned.
            DeviceThemeUtils.applyTheme(
                theme,
                RazerDeviceManager.getInstance().activeAudioDevices.first().device_id
            )
        } catch (ee: Exception) {
        }

        return theme
    }

    override fun stopScanOrConnect() {
        cancelScan()
        // When ignoreLoseFocus is false, stopping counts as abandoning the reconnect. Otherwise
        // the flag is cleared after 1 s on the IO dispatcher, so the next stop is handled
        // normally.
        if (!ignoreLoseFocus) {
            RazerDeviceManager.getInstance().forgetDevices()
            addNewDevice()
            AudioApplication.disableNotif(this)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                delay(1000)
                ignoreLoseFocus = false
            }
        }
    }

    override fun onMenuSelected() {
        super.onMenuSelected()
    }

    override fun getPresenters(): MutableList<BasePresenter<out BaseView>> {
        // The non-null assertion holds once onCreate has assigned scanPresenter.
        return arrayListOf(resumeConnectionPresenter, scanPresenter!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, together with both presenters.
        audioDevice = RazerDeviceManager.getInstance().audioDevices
        this.scanPresenter = RazerBluetoothScanPresenter(this, this, ArrayList<android.bluetooth.le.ScanFilter>())

        resumeConnectionPresenter = ResumeConnectionPresenter(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reconnect)
        setUpToolbar()

        // Only on a fresh start; after a restore the fragment manager recreates the fragment.
        // commitNow attaches it synchronously, before startScanOrConnect may run below.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FragmentScanOrConnect.newInstance(0, true))
                .commitNow()
        }
        if (intent.hasExtra("fromDisconnect")) {
            fromDisconnect = true
        }
        // A null presenter compares unequal to true, so it is treated as missing permissions.
        if (scanPresenter?.hasAllPermissions() == true) {
            isPreReqComplete = true
            startScanOrConnect()
        } else {
            isPreReqComplete = false
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Cancels at once, then calls reset after 3 s on the IO dispatcher; any exception from
        // reset is ignored.
        resumeConnectionPresenter.cancel()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                delay(3000)
            } catch (ee: java.lang.Exception) {
                return@launch
            }
            try {
                resumeConnectionPresenter.reset()
            } catch (ee: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val tvStats = findViewById<MaterialTextView>(R.id.tvBatteryStatus)
        // The battery status text is hidden on this screen.
        tvStats.visibility = View.GONE
    }
}
