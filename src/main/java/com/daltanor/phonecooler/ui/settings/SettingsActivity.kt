/*
 * Runs the settings screen: it hosts SettingsFragment, acts as the view for six presenters, and
 * copies their results into fields of the shared SettingsViewModel. User actions come back from
 * the fragment through SettingsFragmentListener methods and are passed on to the matching
 * presenter or handled here, as with the temperature-unit dialog. onCreate must assign every
 * presenter before anything reads it. Only helpPresenter is built before super.onCreate. A
 * broadcast with the "close_screen" action finishes the screen; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.daltanor.phonecooler.ui.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Pair
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.AutoPauseSettings
import com.daltanor.phonecooler.model.LanguageSettings
import com.daltanor.phonecooler.model.MicSettings
import com.daltanor.phonecooler.model.OTA
import com.daltanor.phonecooler.model.RangeBoosterSettings
import com.daltanor.phonecooler.model.TimeoutSettings
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.presenters.FirmwareUpdatePresenter
import com.daltanor.phonecooler.presenters.HelpPresenter
import com.daltanor.phonecooler.presenters.NotificationAlertPresenter
import com.daltanor.phonecooler.presenters.RangeBoosterSettingsPresenter
import com.daltanor.phonecooler.presenters.TimeoutSettingsPresenter
import com.daltanor.phonecooler.presenters.VersionPresenter
import com.daltanor.phonecooler.ui.base.BaseConnectivityActivity
import com.daltanor.phonecooler.ui.dashboard.AutopauseSettingsView
import com.daltanor.phonecooler.ui.dashboard.ExtraFeaturesCheckView
import com.daltanor.phonecooler.ui.dashboard.FirmwareUpdateView
import com.daltanor.phonecooler.ui.dashboard.FirmwareVersionView
import com.daltanor.phonecooler.ui.dashboard.LanguageChangeView
import com.daltanor.phonecooler.ui.dashboard.NotificationAlertView
import com.daltanor.phonecooler.ui.dashboard.RangeBoostSettingsView
import com.daltanor.phonecooler.ui.dashboard.TimeoutSettingsView
import com.daltanor.phonecooler.utils.C

class SettingsActivity : BaseConnectivityActivity(),
        FirmwareVersionView,
        HelpView,
        LanguageChangeView,
        SettingsFragment.SettingsFragmentListener,
        FirmwareUpdateView,
        RangeBoostSettingsView,
        ExtraFeaturesCheckView,
        AutopauseSettingsView,
        TimeoutSettingsView,
        NotificationAlertView {

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this activity and outlives
     * configuration changes.
     */
    private lateinit var viewModel: SettingsViewModel

    /**
     * All presenters are lateinit and assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var versionPresenter: VersionPresenter
    lateinit var helpPresenter: HelpPresenter
    lateinit var timeoutSettingsPresenter: TimeoutSettingsPresenter
    lateinit var firmwareUpdatePresenter: FirmwareUpdatePresenter
    lateinit var rangeBoosterSettingsPresenter: RangeBoosterSettingsPresenter
    lateinit var notificationAlertPresenter: NotificationAlertPresenter

    /**
     * Uses the first entry of devices. If that throws for any reason, such as an empty list or a
     * failed cast, it falls back to the first audio device from RazerDeviceManager, or null when
     * there is none.
     */
    override fun getDevice(): BluetoothDevice? {
        return try {
            devices.first() as BluetoothDevice
        } catch (e: Exception) {
            if (RazerDeviceManager.getInstance().audioDevices.size != 0) RazerDeviceManager.getInstance().audioDevices?.first() else null
        }
    }

    override fun onGetKnownDevices(): MutableList<Pair<BluetoothDevice, BluetoothDevice>> {
        return RazerDeviceManager.getInstance().nonActiveDevicesPair
    }

    override fun onFactoryReset() = firmwareUpdatePresenter.factoryReset()

    override fun onMasterGuideReady(url: String) {
        viewModel.masterGuideUrl.value = url
    }

    override fun onFaqReady(url: String) {
        viewModel.faqUrl.value = url
    }

    /**
     * The value is published only when both arguments are non-null, stored as (selected,
     * available); a null in either leaves the previous value in place.
     */
    override fun onLanguageReady(availableSettings: MutableList<LanguageSettings>?, languageSetttings: LanguageSettings?) {
        if (availableSettings != null && languageSetttings != null) {
            viewModel.languageSettings.value = languageSetttings to availableSettings
        }
    }

    override fun onRangeBoosterReady(available: MutableList<RangeBoosterSettings>?, selectedSetting: RangeBoosterSettings?) {
        if (available != null && selectedSetting != null) {
            viewModel.rangeBoosterSettings.value = selectedSetting to available

        }
    }

    /**
     * Requires a non-null selection; the !! throws NullPointerException otherwise.
     */
    override fun onLanguageChangeSelected(languageSettings: LanguageSettings?) {
        firmwareUpdatePresenter.changeLanguage(this, languageSettings!!.languageCode)
    }

    /**
     * Reconnects after a disconnect unless OTA.isRecentOta() reports a recent firmware update.
     */
    override fun onDisconnected() {
        if (!OTA.isRecentOta()) reconnect()
    }

    override fun onFitTestAvailable() {
        viewModel.hasFitTest.value = true
    }

    override fun removeDeviceSpecificFeatures() {
        viewModel.noActiveDevice.value = true
    }

    override fun onTutorialAvailable(tutorialScreenActivity: String?) {
        viewModel.tutorialScreen.value = tutorialScreenActivity
    }

    override fun getContext(): Context = this

    override fun useFragmentManager(): FragmentManager = supportFragmentManager

    override fun getThisParent(): Activity = this

    /**
     * Uses the same (selected, available) pair layout as the language and range booster values.
     */
    override fun onTimeoutSettings(availableTimeout: MutableList<TimeoutSettings>, selectedTimeout: TimeoutSettings) {
        viewModel.sleepTimeout.value = selectedTimeout to availableTimeout
    }

    /**
     * Only the on/off state is kept: a selected value of 0 gives false, and 2 gives true. The
     * available list is not stored.
     */
    override fun onAutoPauseSettingsReady(available: MutableList<AutoPauseSettings>?, selectedSetting: AutoPauseSettings) {
       viewModel.autoPauseOn.value = selectedSetting.value > 0
    }


    override fun checkOnResume(): Boolean {
        return false
    }

    override fun isLanguageChange() = false

    override fun languageChangeRedirected() {}

    override fun onResume() {
        super.onResume()
    }

    override fun hasPaired(connected: Boolean) {
        viewModel.hasPaired.value = connected
    }

    /**
     * Only prettyVersion reaches the view model.
     */
    override fun onVersionReady(prettyVersion: String?, paddedVersion: String?) {
        viewModel.versionLive.value = prettyVersion
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate, unlike the other presenters.
        helpPresenter = HelpPresenter(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        versionPresenter = VersionPresenter(this)
        firmwareUpdatePresenter = FirmwareUpdatePresenter(this)
        timeoutSettingsPresenter = TimeoutSettingsPresenter(this)
        rangeBoosterSettingsPresenter = RangeBoosterSettingsPresenter(this)
        notificationAlertPresenter = NotificationAlertPresenter(this)
        setContentView(R.layout.activity_settings)
        setUpToolbar()
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one. commitNow attaches it synchronously, before the view-model
        // fields below are set.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SettingsFragment.newInstance())
                    .commitNow()
        }
        // With no device, toString on the null result stores the text "null", not a null value.
        viewModel.deviceId.value = device?.device_id.toString()
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver stays registered
        // after the activity is gone.
        registerReceiver(broadcastReceiver, IntentFilter("close_screen"))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * Any intent delivered here closes the screen, whatever its extras.
     */
    var broadcastReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    /**
     * Reads all six lateinit presenters, so it is only valid after onCreate has assigned them.
     */
    override fun getPresenters() = arrayListOf<BasePresenter<out BaseView>>(versionPresenter, helpPresenter, firmwareUpdatePresenter, rangeBoosterSettingsPresenter, notificationAlertPresenter, timeoutSettingsPresenter)

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<MaterialTextView>(R.id.tvToolbarTitle).text = getString(R.string.settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
    }

    /**
     * Finishes the activity first, then returns the result of the superclass navigation.
     */
    override fun onSupportNavigateUp() = run {
        finish()
        super.onSupportNavigateUp()
    }


    /**
     * The toggle state is turned into a RangeBoosterSettings value by
     * RangeBoosterSettings.getByBoolean before it is sent.
     */
    override fun onRangeBoosterToggle(enabled: Boolean) = rangeBoosterSettingsPresenter.setRangeBooster(RangeBoosterSettings.getByBoolean(enabled))

    /**
     * These listener and view callbacks intentionally do nothing on this screen.
     */
    override fun onFirmwareUpdateStart() {}
    override fun onShowStartTransfer(releaseNotes: String) {}
    override fun onProgress(percentage: Float, releaseNotes: String) {}
    override fun onfirmwareUpdateError() {}
    override fun onFirmwareSuccess() {}
    override fun onFirmwareUpdateAvailable() {}
    override fun onFitTestClick() {}
    override fun onBatteryLow() {}
    override fun onCorrupted() {}
    override fun onFailedToRecon() {}
    /**
     * Checked picks supportedTimeout[1] and unchecked picks supportedTimeout[0]. The primary
     * device's list needs at least two entries, or this throws IndexOutOfBoundsException.
     */
    override fun onTimeoutClick(checked: Boolean) = timeoutSettingsPresenter.setTimeout(RazerDeviceManager.getInstance().primary.supportedTimeout[if (checked) 1 else 0])
    override fun onTutorialClick() {}
    override fun onLanguageChanged(settings: LanguageSettings?) {}
    override fun onReleaseNotes(notes: String?) {}
    override fun onMicEqAvailable(micSettings: MicSettings?) {}
    override fun onlanguageChangeClick() {}
    override fun onFirmwareReadyToInstall(blockingTYpe: Boolean, releaseNotes: String) {}
    override fun onConnectedDevicesClick() {}
    override fun noFirmwareUpdate() {}
    override fun onAutoPauseChange(enabled: Boolean) {}
    /**
     * Passes true to checkIfneedToAsk.
     */
    override fun notificationClick() = notificationAlertPresenter.checkIfneedToAsk(true)
    override fun onLanguageChangedInstall(settings: LanguageSettings?) {}

    /**
     * Shows a single-choice dialog for the temperature unit; the choice is saved only when OK is
     * pressed.
     */
    override fun tempDisplayClick() {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_TimeOutAlert)
                .apply {
            setTitle(getString(R.string.temperature_unit))
            val items = arrayOf(getString(R.string.celsius), getString(R.string.fahrenheit))

            // Index 0 is Celsius and 1 is Fahrenheit, matching the order of items.
            val checkedItem = if (!C.isDisplayTempCelsius(this@SettingsActivity)) 1 else 0
            // Tracks the highlighted choice while the dialog is open; closing without OK discards
            // it.
            var selectedItem = checkedItem
            setSingleChoiceItems(items, checkedItem) { _, which ->
                selectedItem = which
            }

            // Writes only when the choice changed. For example, if the current unit is Fahrenheit
            // (1) and the user picks 0, setDisplayTempCelsius is called with true.
            setPositiveButton(getText(R.string.ok)) { di, _ ->
                if (selectedItem != checkedItem) C.setDisplayTempCelsius(this@SettingsActivity, selectedItem == 0)
                // Set on every OK press, even when the unit did not change.
                viewModel.updateTemperaturedisplay.value = true
                di.dismiss()
            }

            val dialog: AlertDialog = create()
            dialog.show()

        }

    }
}
