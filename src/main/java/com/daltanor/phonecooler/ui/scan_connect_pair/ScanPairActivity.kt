/*
 * Runs a scan-then-connect flow for the devices passed in the "data" extra. Each device supplies a
 * BLE scan filter, and the first one sets the starting scan length. The scan presenter reports
 * results, timeouts and permission state through the BluetoothScanView callbacks. Results are
 * ranked by signal and bonded state and passed to the first-connection presenter. When nothing is
 * found, bonded devices whose names match are tried before the timeout screen is shown. UI changes
 * go through a shared ViewModel on the main thread. A successful connection opens the dashboard in
 * a fresh task.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.RazerBluetoothScanPresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerBluetoothScanner
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.model.devices.Penny
import com.daltanor.phonecooler.presenters.FirstConnectionPresenter
import com.daltanor.phonecooler.ui.BluetoothBaseActivity
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.settings.SettingsActivity
import com.daltanor.phonecooler.ui.ui.BtPermissionDialogFragment
import com.daltanor.phonecooler.utils.DeviceThemeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the view for both presenters and as the listener for the scan/connect fragment, so one
 * instance takes callbacks from all three.
 */
open class ScanPairActivity : BluetoothBaseActivity(), BluetoothScanView,
    FragmentScanOrConnect.ScanConnectFragmentListener, ConnectionView {
    /**
     * Assigned in onCreate before super.onCreate runs; onDestroy and getPresenters depend on it
     * being set.
     */
    lateinit var scanPresenter: RazerBluetoothScanPresenter
    lateinit var firstConnectionPresenter: FirstConnectionPresenter<Any>
    lateinit var audioDevice: List<com.daltanor.phonecooler.model.devices.BluetoothDevice>
    /**
     * Shared with the fragments through ViewModelProvider, so scanning, timeout and onboarding
     * states pushed here reach the screen.
     */
    lateinit var scanViewModelScanning: ViewModelScanningConnecting


    internal var menusettings: MenuItem? = null

    private var isStartDestination = true

    var onboardingView = false

    /**
     * Scan length in milliseconds for the next startScanOrConnect. A positive initialScanTimeMS on
     * the first device replaces it, and each scan adds 1000 up to 4000: 2000, then 3000, then
     * 4000, and 4000 after that.
     */
    var initialiScanningTime = 2000L

    override fun onCreate(savedInstanceState: Bundle?) {
        val list = ArrayList<ScanFilter>()
        // The "data" extra is required; the non-null assertion throws if it is missing.
        audioDevice = intent.getParcelableArrayListExtra<com.daltanor.phonecooler.model.devices.BluetoothDevice>("data")!!
        // first() throws on an empty list; the catch leaves the default of 2000.
        try {
            if (audioDevice.first().initialScanTimeMS > 0) {
                initialiScanningTime = audioDevice.first().initialScanTimeMS
                System.out.println("")
            }

        }catch (e : Exception){}

        // One scan filter per expected device, so the presenter only reports advertisements those
        // devices match.
        for (device in audioDevice)
            list.add(
                device.createScanFilter()
            )

        scanPresenter =
            RazerBluetoothScanPresenter(this, this, list)
        firstConnectionPresenter =
            FirstConnectionPresenter<Any>(this)
        // The presenters are built before super.onCreate so they already exist whenever
        // getPresenters is called.
        super.onCreate(savedInstanceState)
        scanViewModelScanning = ViewModelProvider(this).get(ViewModelScanningConnecting::class.java)
        setContentView(R.layout.activity_scan_pair)

        // The back arrow and its finish() handler are set only when the caller supplied "isHome";
        // onCreateOptionsMenu uses the same extra to decide whether the settings item is visible.
        if (intent.hasExtra("isHome")) {
            setUpToolbar(findViewById(R.id.toolbar))
            findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops scanning without touching the UI, because the views are being torn down.
        scanPresenter.justStopNoUI()
    }

    /**
     * Stops the scan at once and drops any pending first connection, so no connect attempt arrives
     * after the user has left the flow.
     */
    fun cancelScan() {
        scanPresenter.stopScanImmediately()
        firstConnectionPresenter.cancel()
    }

    var devices: List<com.daltanor.phonecooler.model.devices.BluetoothDevice>? = null
    /**
     * Keeps the devices for skipTutorial and gotoTutorial. Setting onboardingView makes scanStart
     * and prerequisitComplete return early, so the onboarding screen is not replaced.
     */
    override fun firstTimeConnectionWithTutorial(devices: List<com.daltanor.phonecooler.model.devices.BluetoothDevice>) {
        this.devices = devices
        onboardingView = true
        GlobalScope.launch(Dispatchers.Main) {
            scanViewModelScanning.showOnBoarding()
        }
    }

    /**
     * Themes the activity by the first device's device_id. Any failure, including audioDevice not
     * yet being assigned, falls back to the base theme.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        try {
            DeviceThemeUtils.applyTheme(theme, audioDevice.first().device_id)
        }catch (e :Exception){}

        return theme
    }

    /**
     * Does nothing when no devices were stored by firstTimeConnectionWithTutorial or
     * onSuccessConnection.
     */
    override fun skipTutorial() {
        devices?.let {
            showDashboard(it, false, true)

        }
    }

    override fun gotoTutorial() {
        devices?.let {
            showDashboard(it, true, true)

        }
    }

    fun showDashboard(
        devices: List<com.daltanor.phonecooler.model.devices.BluetoothDevice>,
        openTutorial: Boolean, isFirstTime: Boolean
    ) {
        // commit() writes skin_id synchronously, so it is stored before the dashboard starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putInt("skin_id", devices.first().device_id).commit()
        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the task, so
        // Back from the dashboard does not return to pairing.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putParcelableArrayListExtra("data", ArrayList(devices))
        intent.putExtra("showTutorial", openTutorial)
        intent.putExtra("firstTime", isFirstTime)
        startActivity(intent)
    }

    override fun onSuccessConnection(
        devices: List<com.daltanor.phonecooler.model.devices.BluetoothDevice>,
        firstTime: Boolean
    ) {
        this.devices = devices
        showDashboard(devices, false, firstTime)
        val bundle = Bundle()
        // The event records the first device's display name resolved from its string resource.
        bundle.putString("device_name", getString(devices.first().deviceNameResource))
        FirebaseAnalytics.getInstance(this).logEvent("first_device_pair", bundle)
    }

    var fromFailedConnection = false
    override fun onFailedToConnect() {
        fromFailedConnection = true
        failedToConnectUx()
    }

    /**
     * Goes through scanTimeOut, which still tries a bonded matching device before showing the
     * timeout screen.
     */
    override fun onFailedToDiscoverInScan() {
        fromFailedConnection = false
        scanTimeOut()
    }

    /**
     * Matching devices in the manager are marked inactive, and failures there are ignored.
     * stopIndefinite is skipped while a permission request is in progress or after onMenuSelected.
     * ignoreLoseFocus covers only one call and is cleared here.
     */
    override fun stopScanOrConnect() {
        cancelScan()
        try {
            RazerDeviceManager.getInstance().setAllToInactive()
        } catch (e: Exception) {

        }
        if (!requestingPermission && !ignoreLoseFocus) {
            firstConnectionPresenter.stopIndefinite()
        }
        ignoreLoseFocus = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun startScanOrConnect() {
        // Resets the connection presenter before each scan so state from an earlier attempt is not
        // carried into this one.
        firstConnectionPresenter.reset()
        scanPresenter.startScan(initialiScanningTime, -1, -1)
        initialiScanningTime += 1000L
        if (initialiScanningTime > 4000L)
            initialiScanningTime = 4000L
    }

    override fun getPresenters(): List<BasePresenter<out BaseView>> =
        arrayListOf(scanPresenter, firstConnectionPresenter)

    /**
     * A single intent is reused for every request to enable Bluetooth.
     */
    private val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

    /**
     * Activity result launchers must be registered before the activity is started, so this one is
     * created as a field initializer. The result is only logged.
     */
    private val enableBtResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        Log.d("ScanPairActivity", "[enableBtResult] it.resultCode: ${it.resultCode}")
    }
    /**
     * Maps the dialog's ordinal back to an action. Both Bluetooth permission types share one
     * request, and an ordinal that matches none of the branches does nothing.
     */
    fun onRequirementDialog(type: Int) {
        if (type == PermissionType.BLUETOOTH_CONNECT.ordinal) {
            showBluetoothPermission()

        } else if (type == PermissionType.BLUETOOTH_SCAN.ordinal) {
            showBluetoothPermission()
        } else if (type == PermissionType.LOCATION_ENABLED.ordinal) {
            locationPermissionRequried()
        } else if (type == PermissionType.GPS_PERMISSION.ordinal) {
            showLocationSettings()
        } else if (type == PermissionType.BLUETOOTH.ordinal) {
            enableBtResult.launch(enableBtIntent)
        }
    }

    /**
     * Has an effect only on Android 12 (S) and later. If the system wants a rationale for either
     * permission, the app's settings page opens. Otherwise both permissions are requested together
     * with request code 100.
     */
    private fun showBluetoothPermission() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)
                    || shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)
                ) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", this.packageName, null)
                    startActivity(intent)

                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ),
                        100
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var btPermissionDialogFragment: BtPermissionDialogFragment? = null

    /**
     * Ignored once the activity is finishing or destroyed. Only one dialog exists at a time; a new
     * requirement updates the existing dialog's type instead of stacking a second dialog.
     */
    override fun permissionRequired(type: PermissionType) {
        if (isFinishing || isDestroyed)
            return
        if (btPermissionDialogFragment == null) {
            btPermissionDialogFragment =
                BtPermissionDialogFragment.newInstance(permissionType = type.ordinal)
            btPermissionDialogFragment?.isCancelable = true
            // The dialog returns the PermissionType ordinal it was given, and onRequirementDialog
            // turns it into an action.
            btPermissionDialogFragment?.onPositiveClick = {
                onRequirementDialog(it)

            }
            btPermissionDialogFragment?.onSettingsClick = {
                onSettingClick()
            }
            btPermissionDialogFragment?.onCancel = {
                onCancelPermission()
            }
            // show can throw once the activity state is saved; the reference is then cleared so a
            // later request creates a new dialog.
            try {
                btPermissionDialogFragment?.show(
                    supportFragmentManager,
                    BtPermissionDialogFragment::class.java.name
                )

            } catch (e: Exception) {
                btPermissionDialogFragment = null
            }
        } else {
            btPermissionDialogFragment?.setType(type.ordinal)
        }
    }

    fun onSettingClick() {
        onMenuSelected()
    }

    var ignoreLoseFocus = false

    /**
     * Cancelling the permission dialog ends the whole pairing screen.
     */
    fun onCancelPermission() {
        finish()
    }

    /**
     * Ranks and filters the scan results on the Default dispatcher, then starts a connection to a
     * single best candidate. An empty outcome is reported as "not discovered".
     */
    fun proccessResult(results: List<ScanResult>) {
        audioDevice.first().isRequirePair()
        GlobalScope.launch(Dispatchers.Default) {
            // strongest signal first
            val sortedResults = results.sortedWith { first, second -> second.rssi - first.rssi }
            var cleanListResult = ArrayList<BluetoothDevice>()
            for (bluetoothScanResult in sortedResults) {
                // Results that cannot be turned into a device, or whose device class matches none
                // of the expected devices, are skipped.
                val device = RazerBluetoothScanner.createAudioDeviceByScanResult(bluetoothScanResult)
                    ?.takeIf { audioDevice.any { ad -> ad.javaClass.name == it.javaClass.name } }
                    ?: continue
                // Compares addresses with the adapter's bonded set; bonded candidates are inserted
                // at the front.
                val bondedDevices =
                    BluetoothAdapter.getDefaultAdapter().bondedDevices.any {
                        it.address.contentEquals(
                            device.address
                        )
                    }
                // bonded devices go to the front of the list
                if (bondedDevices) {
                    cleanListResult.add(0, device)
                } else {
                    cleanListResult.add(device)
                }
            }
            // No usable candidate ends this run. Because result passes an empty list when a bonded
            // match exists, this route also leads through scanTimeOut into the bonded-device
            // fallback.
            if (cleanListResult.size == 0) {
                scanStop()
                GlobalScope.launch(Dispatchers.Main) {
                    onFailedToDiscoverInScan()
                }
                return@launch
            }
            // Waits 2 seconds, then re-sorts by each device's lastRssi, strongest first.
            delay(2000L)
            cleanListResult = ArrayList<BluetoothDevice>(cleanListResult.sortedWith { first, second ->
                second.lastRssi - first.lastRssi
            })
            val toConnectList = ArrayList<BluetoothDevice>()
            // Uses the manager's existing device object when one has the top candidate's address;
            // otherwise the device created from the scan result is used.
            for (i in RazerDeviceManager.getInstance().allAudioDevices) {

                if (i.address.contentEquals(cleanListResult.first().address)) {
                    toConnectList.add(i)
                }
            }
            if (toConnectList.isEmpty()) {
                toConnectList.add(cleanListResult.first())
            }
            if (toConnectList.size == 0) {
                scanStop()

                GlobalScope.launch(Dispatchers.Main) {
                    onFailedToDiscoverInScan()
                }
                return@launch
            }
            connectToBluetoothDevice(toConnectList)
            System.out.println("")

        }
    }

    fun connectToBluetoothDevice(toConnectList: List<BluetoothDevice>) {
        firstConnectionPresenter.connect(toConnectList)
    }

    /**
     * Works on the IO dispatcher because it reads the adapter's bonded devices. A bonded match
     * takes priority over fresh results; with neither a bonded match nor results, the timeout
     * screen is shown.
     */
    override fun result(results: List<ScanResult>) {
        GlobalScope.launch(Dispatchers.IO) {
            val bondedDevice = checkForBondedDevice()
            if (bondedDevice.isNotEmpty()) {
                proccessResult(ArrayList())
            } else if (results.isNotEmpty()) {
                proccessResult(results)
            } else {
                sendTimeoutUiNow()
            }
        }
    }

    /**
     * Suppressed while onboarding is showing, so the scanning state does not cover it.
     */
    override fun scanStart() {
        if (onboardingView)
            return
        GlobalScope.launch(Dispatchers.Main) {
            /**
             * ui callback
             */
            scanViewModelScanning.scanningConnectingStarted()
        }
    }

    override fun scanStop() {
        GlobalScope.launch(Dispatchers.Main) {
            scanViewModelScanning.scanningConnectingStopped()
        }
    }

    override fun getContext(): Context {
        return this
    }

    var isPreReqComplete = false

    /**
     * Dismisses and forgets the permission dialog, with dismissal errors ignored. The automatic
     * scan starts only on the first completion for this instance; later completions just update
     * the dialog and UI state.
     */
    override fun prerequisitComplete() {
        try {
            btPermissionDialogFragment?.dismiss()
        } catch (e: Exception) {

        }
        btPermissionDialogFragment = null
        if (onboardingView)
            return
        // While the ViewModel's prevScanValue is -1, the timeout state is shown first.
        if (scanViewModelScanning.prevScanValue == -1) {
            scanViewModelScanning.scanningConnectionTimeout()
        }
        if (!isPreReqComplete) {
            isPreReqComplete = true
            startScanOrConnect()
        }
    }

    override fun locationPermissionGranted() {
    }

    override fun createdABond() {

    }

    /**
     * Waits 800 ms on the main thread before the presenter checks permissions again.
     */
    override fun onBluetoothUserEnabled() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(800)
            scanPresenter.checkRequiredPermission()
        }
    }

    override fun onBluetoothNotEnabled() {
        // Clearing the reference makes permissionRequired build and show a new dialog instead of
        // retyping one that may already be gone.
        btPermissionDialogFragment = null
        permissionRequired(PermissionType.BLUETOOTH)
    }

    override fun locationNotEnabled() {
        showLocationSettings()
    }

    override fun onConnecting() {
    }

    override fun showSearching() {
    }

    fun sendTimeoutUiNow() {
        GlobalScope.launch(Dispatchers.Main) {
            scanViewModelScanning.scanningConnectionTimeout()
            delay(100L)
            scanViewModelScanning.scanningConnectionTimeout()
        }
    }

    override fun scanTimeOut() {
        GlobalScope.launch(Dispatchers.IO) {
            // When a bonded match exists, the last element of the list is connected without
            // scanning again. The order of that list follows the adapter's bonded set.
            val bondedDevice = checkForBondedDevice()
            if (bondedDevice.isNotEmpty()) {
                // fall back to the last bonded device
                connectToBluetoothDevice(listOf(bondedDevice.reversed().first()))
            } else {
                // fromFailedConnection is reset on the main thread before the timeout UI is
                // posted.
                withContext(Dispatchers.Main) {
                    fromFailedConnection = false
                    sendTimeoutUiNow()
                }
            }
        }
    }

    /**
     * Builds Penny entries from the bonded devices. A device qualifies when its name, lowercased,
     * contains "penny" or "cooler" and Penny().isMatch accepts it. Devices without a name are
     * skipped. Each match gets a new Penny carrying only its address. Returns an empty list when
     * nothing qualifies.
     */
    private suspend fun checkForBondedDevice(): List<BluetoothDevice> {
        val allAudioDevice = ArrayList<BluetoothDevice>()
        val pairedDevices: Set<android.bluetooth.BluetoothDevice> =
            BluetoothAdapter.getDefaultAdapter().bondedDevices
        val trackerDevices = ArrayList<android.bluetooth.BluetoothDevice>()
        for (bl in pairedDevices) {
            if (bl.name?.lowercase()?.let {
                    it.contains("penny") || it.contains("cooler")
                } == true) {
                trackerDevices.add(bl)
            }
        }


        if (trackerDevices.isNotEmpty()) {
            for (i in trackerDevices) {
                if (Penny().isMatch(i)) {
                    val penny = Penny()
                    penny.address = i.address
                    allAudioDevice.add(penny)
                }
            }
        }
        return allAudioDevice;

    }

    fun failedToConnectUx() {
        fromFailedConnection = false
        sendTimeoutUiNow()
    }

    override fun permissionButtonDisable() {
    }

    override fun permissionButtonEnable() {
    }

    /**
     * Replaces the task with device selection so pairing is not left on the back stack, and slides
     * the new screen in.
     */
    override fun addNewDevice() {
        val intent = Intent(this, DeviceSelectionActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)

    }

    override fun done() {

    }

    override fun scanTimeOut(errorCode: Int) {

    }

    /**
     * Returns the first device stored by a connection or onboarding callback, or null before
     * either has run.
     */
    override val connectedDevice: BluetoothDevice? get() {
        return devices?.first()
    }

    /**
     * At the start destination the listener sets isStartDestination and hides emptyView; elsewhere
     * it clears isStartDestination. Until the listener fires, isStartDestination is treated as
     * false. The navigation icon is cleared in every case.
     */
    override fun onResume() {
        super.onResume()
        val navHostFragment = findViewById<FragmentContainerView>(R.id.nav_host_fragment)
        if (navHostFragment != null)
            navHostFragment.findNavController()
                .addOnDestinationChangedListener { _, _, _ ->
                    if (findViewById<FragmentContainerView>(R.id.nav_host_fragment).findNavController().graph.startDestination ==
                        findViewById<FragmentContainerView>(R.id.nav_host_fragment).findNavController().currentDestination?.id
                    ) {
                        findViewById<Toolbar>(R.id.toolbar)?.navigationIcon = null
                        isStartDestination = true
                        findViewById<View>(R.id.emptyView).visibility = View.INVISIBLE
                    } else {
                        findViewById<Toolbar>(R.id.toolbar)?.navigationIcon = null
                        isStartDestination = false

                    }

                }
        findViewById<Toolbar>(R.id.toolbar)?.navigationIcon = null
        isStartDestination = false

    }

    open fun onMenuSelected() {
        // Marks the departure to settings, so the next stopScanOrConnect skips stopIndefinite.
        ignoreLoseFocus = true
        val intent = Intent(this, SettingsActivity::class.java)

        intent.putParcelableArrayListExtra("data", ArrayList(audioDevice))
        startActivity(intent)
    }

    /**
     * The settings item is handled here, and super still receives every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_settings) {
            onMenuSelected()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * emptyView changes only away from the start destination, switching between VISIBLE and GONE.
     * The settings item's visibility changes regardless.
     */
    override fun isMenuIsVisible(visible: Boolean) {
        if (!isStartDestination) {
            findViewById<View>(R.id.emptyView).visibility =
                if (visible) View.VISIBLE else View.GONE

        }
        menusettings?.isVisible = visible

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        menusettings = menu.findItem(R.id.menu_settings)
        // The settings item is visible only when the activity was started with "isHome".
        isMenuIsVisible(intent.hasExtra("isHome"))

        return super.onCreateOptionsMenu(menu)
    }


}
