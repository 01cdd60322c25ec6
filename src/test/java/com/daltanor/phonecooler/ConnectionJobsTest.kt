package com.daltanor.phonecooler

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.preference.PreferenceManager
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.ObjectBox
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.model.devices.Penny
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.scan_connect_pair.ReconnectActivity
import com.daltanor.phonecooler.ui.scan_connect_pair.ScanPairActivity
import com.daltanor.phonecooler.ui.ui.BtPermissionDialogFragment
import com.daltanor.standin.ForceUpdateServer
import com.daltanor.standin.StandInCooler
import com.razerzone.android.ui.activity.ActivityForceUpdate
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The start and connection jobs, from the launcher. */
@RunWith(AppRunner::class)
class ConnectionJobsTest {
    private val servers = ArrayList<ForceUpdateServer>()
    private lateinit var host: AppHost

    private fun phone(permissions: Boolean = true): AppHost =
        AppHost { println(it) }.phone(permissions).also { host = it; servers += it.forceUpdateServer() }

    @After
    fun stopServers() = servers.forEach { it.stop() }

    private fun next(expected: Class<out Activity>, timeoutMs: Long = 15_000): Activity =
        host.follow(timeoutMs).also { assertEquals(expected, it?.javaClass) }!!

    private fun saved(): List<BluetoothDevice> = ObjectBox.get().boxFor(BluetoothDevice::class.java).all

    /** Launcher -> device selection -> scan screen (it scans and pairs) -> dashboard. */
    private fun pair(): Activity {
        host.launch()
        next(DeviceSelectionActivity::class.java)
        next(ScanPairActivity::class.java)
        return next(DashboardActivity::class.java)
    }

    @Test
    fun launchRoutesByTheSavedCooler() {
        phone()
        host.cooler()
        pair() // nothing saved: device selection, the scan screen
        host.back() // leaving the dashboard for good closes the link (DashboardViewModel.onCleared)
        host.back() // the scan screen under it
        assertNull(host.top)
        host.waitUntil { !RazerDeviceManager.getInstance().isConnected }

        val since = System.currentTimeMillis()
        val saved = host.launch()
        next(ReconnectActivity::class.java)
        assertTrue(saved.isFinishing)
        next(DashboardActivity::class.java) // it reconnects
        // The stand-in links up within ResumeConnectionPresenter's 100 ms look, which opens the
        // dashboard before the connect job, still reading the cooler, opens it again.
        val cooler = RazerDeviceManager.getInstance().activeAudioDevices.single()
        host.waitUntil { cooler.lastDeviceUpdate >= since }
        while (host.follow(1_000) != null) continue

        val connected = host.launch() // over the running dashboard
        next(DashboardActivity::class.java)
        assertTrue(connected.isFinishing)
    }

    @Test
    fun forceUpdateAboveThisBuildOnly() {
        phone()
        servers.last().server.shutdown() // no server, nothing cached
        host.launch()
        next(DeviceSelectionActivity::class.java)
        next(ScanPairActivity::class.java)

        val json = File.createTempFile("force", ".json")
        servers += ForceUpdateServer.start(json)
        json.writeText(ForceUpdateServer.DEFAULT_JSON.readText()) // 104, this build
        host.launch()
        next(DeviceSelectionActivity::class.java)
        next(ScanPairActivity::class.java)

        json.writeText(ForceUpdateServer.DEFAULT_JSON.readText().replace("104", "105"))
        host.launch()
        val update = next(ActivityForceUpdate::class.java)
        assertEquals("market://details?id=com.daltanor.penny", update.intent.getStringExtra(ActivityForceUpdate.EXTRA_MARKET_URL))
        assertEquals("https://downloads.example/cooler/app-release.apk",
            update.intent.getStringExtra(ActivityForceUpdate.EXTRA_DIRECT_DOWNLOAD_URL))

        json.delete() // the server answers 404: its error page is not taken for the answer
        host.launch()
        next(ActivityForceUpdate::class.java)

        servers.last().server.shutdown() // offline: the cached answer still forces the update
        host.launch()
        next(ActivityForceUpdate::class.java)
    }

    @Test
    fun scanAndPairAfterThePermission() {
        phone(permissions = false)
        val cooler = host.cooler()
        cooler.setTemperature(27)
        cooler.setFan(2)
        host.launch()
        next(DeviceSelectionActivity::class.java)
        val scan = next(ScanPairActivity::class.java) as ScanPairActivity
        val dialog = scan.supportFragmentManager.findFragmentByTag(BtPermissionDialogFragment::class.java.name)
        assertNotNull(dialog)
        dialog!!.requireView().findViewById<android.view.View>(R.id.btDialogEnable).performClick()
        host.allowPermissions()
        assertNull(scan.supportFragmentManager.findFragmentByTag(BtPermissionDialogFragment::class.java.name))
        next(DashboardActivity::class.java)

        val device = RazerDeviceManager.getInstance().activeAudioDevices.single() as Penny
        assertEquals(cooler.address, device.address)
        assertArrayEquals(intArrayOf(1, 0, 0, 1), device.device_firmware_version) // firmware revision
        assertEquals(27, device.battery.toInt()) // 83
        assertEquals(2, device.fanSpeedValue.toInt()) // 82
        val row = saved().single()
        assertEquals(cooler.address, row.address)
        assertTrue(row.isActive)
        assertEquals(device.device_id, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("skin_id", 0))
    }

    @Test
    fun aPermissionTakenBackAfterTheDialogIsAskedForAgain() {
        phone(permissions = false)
        host.launch()
        next(DeviceSelectionActivity::class.java)
        val scan = next(ScanPairActivity::class.java) as ScanPairActivity
        val tag = BtPermissionDialogFragment::class.java.name
        scan.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<android.view.View>(R.id.btDialogEnable).performClick()
        host.allowPermissions()
        host.waitUntil { AppHost.screen(scan).contains("Try again") } // no cooler
        shadowOf(host.app).denyPermissions("android.permission.BLUETOOTH_SCAN")
        host.tap("btSearch")
        assertNotNull(scan.supportFragmentManager.findFragmentByTag(tag))
        assertFalse(scan.isFinishing)
    }

    @Test
    fun noCoolerInRangeThenTryAgain() {
        phone()
        host.launch()
        next(DeviceSelectionActivity::class.java)
        val scan = next(ScanPairActivity::class.java)
        host.waitUntil { AppHost.screen(scan).contains("Try again") }
        assertTrue(AppHost.screen(scan), AppHost.screen(scan).contains("nable to find your"))
        host.cooler()
        host.tap("btSearch")
        next(DashboardActivity::class.java)
    }

    @Test
    fun aCoolerSharedByAnotherAppIsSavedAtStart() {
        phone()
        host.app.getSharedPreferences("commonbluetooth_shared_devices", 0).edit() // SharedResourceUtil's store
            .putString("F0:0D:C0:01:E4:09", "${StandInCooler.PRODUCT_TYPE}:${StandInCooler.MODEL_ID}").commit()
        host.launch()
        next(DeviceSelectionActivity::class.java) // saved, not active: no route to reconnect
        val row = saved().single()
        assertEquals("F0:0D:C0:01:E4:09", row.address)
        assertFalse(row.isActive)
    }

    @Test
    fun aBondedCoolerThatDoesNotAdvertiseIsStillPaired() {
        phone()
        val cooler = StandInCooler.switchOn(host.app, bonded = true)
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        ReflectionHelpers.getField<MutableSet<ScanResult>>(scanner, "scanResults").clear()
        pair()
        assertEquals(cooler.address, saved().single().address)
    }

    @Test
    fun reconnectAfterTheLinkDropsAndCancelForgets() {
        phone()
        val cooler = host.cooler()
        pair()
        cooler.switchOff()
        next(ReconnectActivity::class.java)
        cooler.powerOn(host.app)
        next(DashboardActivity::class.java, 30_000)
        assertTrue(RazerDeviceManager.getInstance().isConnected)

        cooler.switchOff()
        next(ReconnectActivity::class.java)
        host.tap("btSearch") // Cancel
        next(DeviceSelectionActivity::class.java)
        assertTrue(saved().isEmpty())
        assertTrue(RazerDeviceManager.getInstance().allAudioDevices.isEmpty())
    }
}
