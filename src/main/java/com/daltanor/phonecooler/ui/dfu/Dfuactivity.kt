/*
 * Hosts the firmware update screen: presenter callbacks arrive here and are forwarded to the
 * single DfuFragment, which shows the progress, release notes and outcome. The "languageChange"
 * intent extra is read once in onCreate and given to FirmwareUpdatePresenter, and it changes what
 * happens after success. The started flag is the shared state: it is set by a start press or by
 * the presenter's start callback, and cleared on success or error. While it is set, the back
 * button and repeated start presses do nothing. A disconnect triggers reconnect(), and a failed
 * reconnect closes the screen.
 */
package com.daltanor.phonecooler.ui.dfu

import android.content.Context
import android.os.Bundle
import android.view.View

import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.presenters.FirmwareUpdatePresenter
import com.daltanor.phonecooler.presenters.ThermometerPresenter
import com.daltanor.phonecooler.ui.base.BaseConnectivityActivity
import com.daltanor.phonecooler.ui.dashboard.FirmwareUpdateView
import com.daltanor.phonecooler.ui.dashboard.TemperatureView

class Dfuactivity : BaseConnectivityActivity(), FirmwareUpdateView,
    DfuFragment.DfuFragmentInteraction, TemperatureView {

    lateinit var dfuFragment: DfuFragment
    /**
     * Set from the "languageChange" extra. When true, a successful update stops after notifying
     * the fragment and firmwareUpdateSuccess() is not called.
     */
    var languageChangeOnly: Boolean = false
    lateinit var firmwareUpdatePresenter: FirmwareUpdatePresenter
    lateinit var thermometerPresenter: ThermometerPresenter

    /**
     * Marks an update in progress. onUpdateStartPress uses it to ignore repeated presses, and
     * onBackPressed uses it to ignore back.
     */
    var started: Boolean = false

    override fun onFailedToRecon() {
        finish()
    }

    override fun onUpdateStartPress() {
        // A second tap while an update runs would otherwise call start() on the presenter again.
        if (started) return
        started = true
        firmwareUpdatePresenter.start()
    }

    override fun isLanguageChange(): Boolean {
        return languageChangeOnly
    }

    override fun onFirmwareUpdateStart() {
        // Callbacks arriving after the activity began finishing are dropped, and any exception
        // thrown by the fragment is swallowed.
        if (isFinishing) return
        try {
            started = true
            dfuFragment.onFirmwareUpdateStart()
        } catch (e: Exception) {
        }
    }

    override fun onFirmwareReadyToInstall(blockingType: Boolean, releaseNotes: String) {
        dfuFragment.setReleaseNotes(releaseNotes)
    }

    override fun onShowStartTransfer(releaseNotes: String) {
        dfuFragment.setReleaseNotes(releaseNotes)
    }

    override fun onFirmwareSuccess() {
        started = false
        dfuFragment.onFirmwareUpdateSucess()
        // Language-only runs end here without the follow-up success handling.
        if (languageChangeOnly) return
        firmwareUpdateSuccess()
    }

    override fun onfirmwareUpdateError() {
        started = false
        dfuFragment.onFirmwareError()
    }

    override fun noFirmwareUpdate() {
    }

    override fun onCorrupted() {
    }

    override fun deviceDisconnected() {
        // If reconnection fails, onFailedToRecon finishes the activity.
        reconnect()
    }

    override fun onBackPressed() {
        // Back is swallowed while started is true, so the user cannot leave mid-transfer.
        if (!started) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onProgress(percentage: Float, releaseNotes: String) {
        try {
            dfuFragment.setReleaseNotes(releaseNotes)
            dfuFragment.onTotalUpdatePercent(percentage)
        } catch (e: Exception) {
        }

    }

    override fun onFirmwareUpdateAvailable() {
    }

    override fun onThermometerUpdate(temp: Int, isCelsius: Boolean, rawCelsius: Int) {
    }

    override fun getContext(): Context {
        return this
    }

    override fun onBatteryLow() {
        dfuFragment.onBatteryLow()
    }

    override fun languageChangeRedirected() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dfu)
        // A missing extra defaults to false, which means a normal firmware update.
        languageChangeOnly = intent.getBooleanExtra("languageChange", false)
        firmwareUpdatePresenter = FirmwareUpdatePresenter(
            this,
            languageChangeOnly
        )
        thermometerPresenter = ThermometerPresenter(this)

        setUpToolbar()

        // dfuFragment is created on a fresh create and taken from the fragment manager otherwise.
        // commitNow attaches it before onCreate returns, so the fragment is already added when
        // later callbacks use it.
        if (savedInstanceState == null) {
            dfuFragment = DfuFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, dfuFragment)
                .commitNow()
        } else {
            // After recreation the fragment manager restores the fragment, so it is looked up
            // rather than created again; the cast requires that the container holds a DfuFragment.
            dfuFragment = supportFragmentManager.findFragmentById(R.id.container) as DfuFragment
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onReleaseNotes(notes: String?) {
        // A null notes value leaves the current release notes unchanged.
        notes?.let { dfuFragment.setReleaseNotes(it) }
    }

    override fun getPresenters(): List<BasePresenter<out BaseView>> {
        return arrayListOf(firmwareUpdatePresenter, thermometerPresenter)
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The battery status view in the shared toolbar is hidden on this screen.
        findViewById<MaterialTextView>(R.id.tvBatteryStatus).visibility = View.GONE
    }

    override fun checkOnResume(): Boolean {
        return false
    }

    override fun deviceName(): String {
        // Uses the first audio device's name resource; first() throws NoSuchElementException if
        // the list is empty.
        return getString(RazerDeviceManager.getInstance().audioDevices.first().deviceNameResource)
    }
}
