/*
 * Exercises building device commands and handling their replies, using silentDevice: an adapter
 * whose two synchronous send overloads always throw BleDeviceTimeoutException. The tests cover
 * touch mappings through the database converter and between layouts, the length byte of the V1 set
 * command, a battery read that times out, and a firmware flash whose status query times out. The
 * plain Application keeps the app's own application class from starting. The flash test swaps the
 * static firmwareFileBinary for a small image and restores it before asserting.
 */
package com.daltanor.phonecooler.model

import android.app.Application
import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig
import com.daltanor.phonecooler.adapters.FirmwareUpdateOpusBlack
import com.daltanor.phonecooler.adapters.FirmwareupdateOpusBase
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter
import com.daltanor.phonecooler.model.dbconverters.TouchFunctionTypeConverter
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Commands to the device and their replies: touch mappings, battery levels, the OTA status while flashing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceCommandsTest {

    /** A device that never answers. */
    private val silentDevice = object : RazerBleAdapter(RuntimeEnvironment.getApplication(), RazerBleConfig.Builder().build()) {
        // Both send overloads are overridden, so whichever one the code under test calls fails at
        // once.
        override fun sendSchronizedCommandByAddress(address: String?, command: ByteArray?, delay: Long): ByteArray =
            throw BleDeviceTimeoutException("no reply")
        override fun sendSchronizedCommandByAddress(address: String?, command: ByteArray?, timeout: Int, retries: Int, tag: String?): ByteArray =
            throw BleDeviceTimeoutException("no reply")
    }

    @Test
    fun aSavedV3MappingReadsBackAsItWasWritten() {
        val converter = TouchFunctionTypeConverter()
        val v3 = TouchFunction.getDefaultSettingsV3Left()
        val restored = converter.convertToEntityProperty(converter.convertToDatabaseValue(v3))
        // Compared as int arrays, the form the mapping is sent and stored in.
        assertArrayEquals(TouchFunction.toIntArray(v3), TouchFunction.toIntArray(restored))
    }

    @Test
    fun mappingsOfDifferentLayoutsCompareEitherWay() {
        val v3 = TouchFunction.getDefaultSettingsV3Left()
        // Built from the V2 layout of the V3 defaults; only that equality gives the same answer
        // both ways is asserted, not that the two are equal.
        val v2 = TouchFunction.createByInt(v3.toIntegerArrayV2())
        assertEquals(v2.equals(v3), v3.equals(v2))
    }

    @Test
    fun theV1SetCommandCountsTheMappingBytesThatFollow() {
        val command = TouchFunction.createSetTouchFunctionCommand(TouchFunction.getDefaultSettingsV1())
        // The byte at index 2 counts the bytes after the three-byte header; for example, a 10-byte
        // command must hold 7 there.
        assertEquals(command.size - 3, command[2].toInt())
    }

    @Test
    fun aBatteryReadThatTimesOutIsReportedNotReadAsEmpty() {
        // The timeout must reach the caller instead of being turned into battery levels.
        assertThrows(BleDeviceTimeoutException::class.java) { Battery.getBatteryLevels("AA:BB:CC:DD:EE:FF", silentDevice) }
    }

    @Test
    fun aFlashWhoseStatusQueryTimesOutReportsAnError() {
        // Saved so the static image can be restored after the test.
        val loaded = ReflectionHelpers.getStaticField<ByteArray?>(FirmwareupdateOpusBase::class.java, "firmwareFileBinary")
        // A 64-byte image lets the flash start without loading a firmware file.
        ReflectionHelpers.setStaticField(FirmwareupdateOpusBase::class.java, "firmwareFileBinary", ByteArray(64))
        val error = CountDownLatch(1)
        val flasher = FirmwareUpdateOpusBlack("opus", ".zip")
        // A dynamic proxy implements the listener; only onError matters, and it releases the
        // latch.
        flasher.setListener(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(IFirmwareUpdateAdapter.UpdateListener::class.java)) { _, method, _ ->
            if (method.name == "onError") error.countDown()
            // Methods returning boolean get false, since returning null there would fail when
            // unboxed; all others get null.
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IFirmwareUpdateAdapter.UpdateListener)
        val device = BluetoothDevice().apply { address = "AA:BB:CC:DD:EE:FF" }
        flasher.startFlash(RuntimeEnvironment.getApplication(), silentDevice, listOf(device), false)
        // The error may arrive on another thread, so the latch waits up to five seconds.
        val reported = error.await(5, TimeUnit.SECONDS)
        // Restored before the assertion, so a failure doesn't leave the small image in place for
        // other tests.
        ReflectionHelpers.setStaticField(FirmwareupdateOpusBase::class.java, "firmwareFileBinary", loaded)
        assertTrue(reported)
    }
}
