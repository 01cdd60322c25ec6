package com.daltanor.commonbluetooth.base

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig
import com.daltanor.commonbluetooth.base.bluetooth.RazerBluetoothScanPresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.phonecooler.model.effects.ChromaFirmwareEffectFactoryProtocol3
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonBluetoothTest {
    private val address = "00:11:22:33:44:55"
    private val serviceUuid = UUID.fromString("0000fd65-0000-1000-8000-00805f9b34fb")
    private val writeUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805f9b34fb")
    private val notifyUuid = UUID.fromString("0000FFE2-0000-1000-8000-00805f9b34fb")
    private val app: Application = RuntimeEnvironment.getApplication()
    private val btAdapter = app.getSystemService(BluetoothManager::class.java).adapter
    private val notifyChar = BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private lateinit var gatt: BluetoothGatt

    /** A cooler that accepts the link at once and offers the write and notify characteristics. */
    private fun connectedAdapter(): RazerBleAdapter {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(btAdapter).setEnabled(true)
        val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(writeUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        notifyChar.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
        service.addCharacteristic(notifyChar)
        shadowOf(btAdapter.getRemoteDevice(address)).setGattConnectionInterceptor { g ->
            gatt = g
            shadowOf(g).addDiscoverableService(service)
            shadowOf(g).notifyConnection(address)
        }
        val config = RazerBleConfig.Builder().setServiceUUID(serviceUuid).setWriteUUid(writeUuid)
            .setNotifyUUid(notifyUuid).setTimeout(1000).setRetries(1).build()
        val adapter = RazerBleAdapter(app, config)
        assertEquals(1, adapter.connectDeviceListString(listOf(address), 0, true, true).size)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)
        return adapter
    }

    @Test
    fun commandComesBackWithTheNotificationThatAnswersIt() {
        val adapter = connectedAdapter()
        val command = byteArrayOf(0xA5.toByte(), 0, 0, 5, 0x82.toByte())
        val reply = byteArrayOf(0xA5.toByte(), 0, 0, 7, 0x82.toByte(), 2, 0x20)
        val sent = Executors.newSingleThreadExecutor().submit<ByteArray> {
            adapter.sendSynchronizedCommandPenny(address, command, 2000, 1, "get fan", false)
        }
        val deadline = System.currentTimeMillis() + 2000
        while (!command.contentEquals(shadowOf(gatt).latestWrittenBytes) && System.currentTimeMillis() < deadline) Thread.sleep(5)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notifyChar, reply)
        assertArrayEquals(reply, sent.get(2, TimeUnit.SECONDS))
    }

    @Test
    fun noReplyThrowsBleDeviceTimeoutException() {
        val adapter = connectedAdapter()
        val e = assertThrows(BleDeviceTimeoutException::class.java) {
            adapter.sendSchronizedCommandByAddress(address, byteArrayOf(0xA5.toByte(), 0, 0, 5, 0x83.toByte()), 100, 2, "get temperature")
        }
        assertTrue(e is TimeoutException)
    }

    @Test
    fun checksumMatchesTheCoolerEffectFrame() {
        // Static red: the checksum byte closes the frame and is the XOR of the bytes before the
        // length bytes went in (A5 ^ 01 ^ 01 ^ FF).
        val frame = ChromaFirmwareEffectFactoryProtocol3.pennyCreateSetEffect(1, 0, 0, Color.RED, Color.BLACK)
        val expected = intArrayOf(0xA5, 0, 0x12, 0x13, 1, 0, 0, 0, 0, 1, 0, 0, 0xFF, 0, 0, 0, 0, 0, 0x5A)
        assertArrayEquals(expected.map { it.toByte() }.toByteArray(), frame)
    }

    @Test
    fun scanPresenterReportsMissingPermissionThenPrerequisitComplete() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val calls = mutableListOf<String>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BluetoothScanView::class.java)) { _, method, args ->
            if (method.name == "getContext") activity
            else { calls.add(method.name + (args?.joinToString(",", "(", ")") ?: "")); null }
        } as BluetoothScanView
        val presenter = RazerBluetoothScanPresenter(activity, view, emptyList())
        shadowOf(btAdapter).setEnabled(true)

        presenter.checkRequiredPermission()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        presenter.checkRequiredPermission()

        assertEquals(listOf("permissionRequired(BLUETOOTH_SCAN)", "prerequisitComplete"), calls)
    }
}
