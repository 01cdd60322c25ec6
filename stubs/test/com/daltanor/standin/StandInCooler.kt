// Stand-in for the cooler itself: a Bluetooth LE device behind Robolectric's Bluetooth shadows.
package com.daltanor.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.ParcelUuid
import android.os.SystemClock
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.util.ReflectionHelpers

/**
 * Advertises as name, service fd65 and manufacturer data 0x068E [product 21, model 6, edition 0];
 * every GATT connection to its address gets the fd65 service (FFE1 write, FFE2 and 52401526
 * notify) and Device Information (2A26 firmware). Frames written to FFE1 are answered on FFE2 from
 * the device's state, on the device's own thread, as a radio delivers them. Notifications go out
 * only on characteristics whose CCCD the app enabled; a closed GATT gets no more callbacks.
 */
class StandInCooler private constructor(val address: String, val name: String, val firmware: String) {

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fd65-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        val NOTIFY: UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")
        val FAN_NOTIFY: UUID = UUID.fromString("52401526-f97c-7f90-0e7f-6c6f4e36db1c")
        val DEVICE_INFORMATION: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        val FIRMWARE_REVISION: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val MANUFACTURER_ID = 0x068E
        const val PRODUCT_TYPE = 21
        const val MODEL_ID = 6
        const val EDITION = 0

        /** Powers a cooler on in range of the phone: it advertises and accepts connections. */
        @JvmStatic
        @JvmOverloads
        fun switchOn(
            context: Context,
            address: String = "F0:0D:C0:01:E4:01",
            name: String = "Phone Cooler",
            firmware: String = "1001",
            bonded: Boolean = false,
        ): StandInCooler = StandInCooler(address, name, firmware).apply { powerOn(context, bonded) }

        /** XOR of the first [count] bytes. */
        fun checksum(frame: ByteArray, count: Int): Byte {
            var sum = 0
            for (i in 0 until count) sum = sum xor frame[i].toInt()
            return sum.toByte()
        }

        /** `A5 00 00 07 CC VV SS`: the short frame of the read replies and write acknowledgements. */
        fun shortFrame(command: Int, value: Int): ByteArray {
            val frame = byteArrayOf(0xA5.toByte(), 0, 0, 7, command.toByte(), value.toByte(), 0)
            frame[6] = checksum(frame, 6)
            return frame
        }
    }

    /** Fan: 0 auto, 1 standard, 2 high. */
    @Volatile var fan: Int = 0
        private set
    /** Auto shut-off: 0 off, 1 on; 0xFF until first set (factory state). */
    @Volatile var autoOff: Int = 0xFF
        private set
    /** Degrees C, signed. */
    @Volatile var temperature: Int = 30
        private set
    /** The last effect frame written (as written); at first spectrum at full brightness. */
    @Volatile private var effectFrame: ByteArray = byteArrayOf(
        0xA5.toByte(), 0, 0x12, 0x13, 0x01, 0, 0, 0, 0, 0x10, 0xE6.toByte(), 0xFF.toByte(),
        0, 0, 0, 0, 0, 0, 0
    ).also { it[18] = checksum(it, 18) }

    val effect: ByteArray get() = effectFrame.copyOf()
    /** [9] of the effect frame: 00 off, 01 static, 02 breathing, 10 spectrum, 11/12 wave. */
    val effectId: Int get() = effectFrame[9].toInt() and 0xFF
    val effectSpeed: Int get() = effectFrame[10].toInt() and 0xFF
    val effectBrightness: Int get() = effectFrame[11].toInt() and 0xFF
    /** The RGB colours of the effect frame, as 0xRRGGBB. */
    val effectColors: List<Int>
        get() = (12 until effectFrame.size - 2 step 3).map {
            ((effectFrame[it].toInt() and 0xFF) shl 16) or ((effectFrame[it + 1].toInt() and 0xFF) shl 8) or
                (effectFrame[it + 2].toInt() and 0xFF)
        }

    @Volatile var isOn = false
        private set
    lateinit var device: BluetoothDevice
        private set
    private lateinit var scanResult: ScanResult
    private lateinit var adapter: BluetoothAdapter
    private val links = ArrayList<Link>()

    /** The device's own thread: callbacks to the app and the device's work run here, in order. */
    private val radio = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue()) { r ->
        Thread(r, "cooler-$address").apply { isDaemon = true }
    }.apply { allowCoreThreadTimeOut(true) }

    /** The changes arrive on FFE2 as the reply to read 83 does. */
    fun setTemperature(celsius: Int) {
        temperature = celsius
        radio.execute { links.forEach { notify(it, NOTIFY, shortFrame(0x83, celsius)) } }
    }

    /** A change made on the device itself; told on 52401526 as `05 39 VV` in 8 bytes. */
    fun setFan(value: Int) {
        fan = value
        radio.execute { links.forEach { notify(it, FAN_NOTIFY, byteArrayOf(0x05, 0x39, value.toByte(), 0, 0, 0, 0, 0)) } }
    }

    /** Out of range / powered down: open links drop, advertising stops, connects don't complete. */
    fun switchOff() {
        isOn = false
        ReflectionHelpers.getField<MutableSet<ScanResult>>(shadowOf(adapter.bluetoothLeScanner), "scanResults").remove(scanResult)
        radio.execute {
            links.forEach { if (it.shadow.isConnected) it.shadow.notifyDisconnection(address) }
            links.clear()
        }
    }

    /** Switches this cooler (back) on, keeping its state. */
    @JvmOverloads
    fun powerOn(context: Context, bonded: Boolean = false) {
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        device = adapter.getRemoteDevice(address)
        val shadowDevice = shadowOf(device)
        shadowDevice.setName(name)
        shadowDevice.setUuids(arrayOf(ParcelUuid(SERVICE)))
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowDevice.setGattConnectionInterceptor { gatt -> if (isOn) attach(gatt) }
        if (bonded) {
            shadowDevice.setBondState(BluetoothDevice.BOND_BONDED)
            shadowOf(adapter).setBondedDevices((adapter.bondedDevices ?: emptySet()) + device)
        }
        scanResult = ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(scanResult)
        isOn = true
    }

    /** Flags, 16-bit service fd65, manufacturer data, complete local name. */
    private fun advertisement(): ByteArray {
        val nameBytes = name.toByteArray()
        return byteArrayOf(
            2, 0x01, 0x06,
            3, 0x03, 0x65, 0xFD.toByte(),
            6, 0xFF.toByte(), (MANUFACTURER_ID and 0xFF).toByte(), (MANUFACTURER_ID shr 8).toByte(),
            PRODUCT_TYPE.toByte(), MODEL_ID.toByte(), EDITION.toByte(),
            (nameBytes.size + 1).toByte(), 0x09
        ) + nameBytes
    }

    /** One GATT connection: its own copy of the services, and the characteristics it enabled. */
    private inner class Link(val gatt: BluetoothGatt) {
        val shadow: ShadowBluetoothGatt = shadowOf(gatt)
        val characteristics = HashMap<UUID, BluetoothGattCharacteristic>()
        val notifying = HashSet<UUID>()
        lateinit var app: BluetoothGattCallback

        fun characteristic(uuid: UUID, properties: Int, value: ByteArray? = null) =
            BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ or
                BluetoothGattCharacteristic.PERMISSION_WRITE).also {
                if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    it.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or
                        BluetoothGattDescriptor.PERMISSION_WRITE))
                    shadow.allowCharacteristicNotification(it)
                }
                if (value != null) it.value = value
                characteristics[uuid] = it
            }

        fun service(uuid: UUID, vararg items: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { items.forEach { addCharacteristic(it) } }
    }

    private fun attach(gatt: BluetoothGatt) {
        val link = Link(gatt)
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        link.shadow.addDiscoverableService(link.service(SERVICE,
            link.characteristic(WRITE, write),
            link.characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
            link.characteristic(FAN_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)))
        link.shadow.addDiscoverableService(link.service(DEVICE_INFORMATION,
            link.characteristic(FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ, firmware.toByteArray())))
        link.app = link.shadow.gattCallback
        link.shadow.setGattCallback(Relay(link))
        radio.execute { links.add(link) }
        link.shadow.notifyConnection(address)
    }

    /** Sends [frame] on [uuid] of one link, if connected and the app enabled that notification. */
    private fun notify(link: Link, uuid: UUID, frame: ByteArray) {
        if (!link.shadow.isConnected || uuid !in link.notifying) return
        val characteristic = link.characteristics.getValue(uuid)
        characteristic.value = frame
        link.app.onCharacteristicChanged(link.gatt, characteristic, frame)
    }

    /** A frame the app wrote to FFE1. Frames of other shapes (legacy, chunked) go unanswered. */
    private fun receive(link: Link, frame: ByteArray) {
        if (frame.size < 5 || frame[0] != 0xA5.toByte()) return
        when (frame[4].toInt() and 0xFF) {
            0x81 -> notify(link, NOTIFY, effectFrame.copyOf().also { it[4] = 0x81.toByte(); it[it.size - 1] = checksum(it, it.size - 1) })
            0x82 -> notify(link, NOTIFY, shortFrame(0x82, fan))
            0x83 -> notify(link, NOTIFY, shortFrame(0x83, temperature))
            0x86 -> notify(link, NOTIFY, shortFrame(0x86, autoOff))
            0x01 -> if (frame.size >= 12) {
                effectFrame = frame.copyOf()
                notify(link, NOTIFY, shortFrame(0x01, frame[9].toInt()))
            }
            0x02 -> if (frame.size >= 6) {
                fan = frame[5].toInt() and 0xFF
                notify(link, NOTIFY, shortFrame(0x02, fan))
            }
            0x06 -> if (frame.size >= 6) {
                autoOff = frame[5].toInt() and 0xFF
                notify(link, NOTIFY, shortFrame(0x06, autoOff))
            }
        }
    }

    /**
     * Stands between the shadow and the app's callback: hands each callback to the app on the
     * device's thread, and each write to FFE1 to the device, which answers it.
     */
    private inner class Relay(private val link: Link) : BluetoothGattCallback() {
        private val app get() = link.app

        /** On the device's thread; a closed GATT hears nothing more, as on a phone. */
        private fun deliver(task: () -> Unit) = radio.execute { if (!link.shadow.isClosed) task() }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = deliver {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) link.notifying.clear()
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = deliver { app.onServicesDiscovered(gatt, status) }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = deliver { app.onMtuChanged(gatt, mtu, status) }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = deliver { app.onReadRemoteRssi(gatt, rssi, status) }

        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = deliver { app.onPhyUpdate(gatt, txPhy, rxPhy, status) }

        override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = deliver { app.onPhyRead(gatt, txPhy, rxPhy, status) }

        override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) = deliver { app.onReliableWriteCompleted(gatt, status) }

        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
            deliver { app.onCharacteristicRead(gatt, c, status) }

        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            val copy = value.copyOf()
            deliver { app.onCharacteristicRead(gatt, c, copy, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val written = c.value?.copyOf()
            deliver {
                app.onCharacteristicWrite(gatt, c, status)
                if (c.uuid == WRITE && written != null && isOn) receive(link, written)
            }
        }

        override fun onDescriptorRead(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
            deliver { app.onDescriptorRead(gatt, d, status) }

        override fun onDescriptorRead(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int, value: ByteArray) {
            val copy = value.copyOf()
            deliver { app.onDescriptorRead(gatt, d, status, copy) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            val written = d.value?.copyOf()
            deliver {
                if (d.uuid == CCCD) {
                    val on = written != null && written.isNotEmpty() && written[0].toInt() and 0x03 != 0
                    if (on) link.notifying.add(d.characteristic.uuid) else link.notifying.remove(d.characteristic.uuid)
                }
                app.onDescriptorWrite(gatt, d, status)
            }
        }
    }
}
