/*
 * Checks the model enums' conversions between lists, int arrays and database values, the parsing
 * of a quick-connect host change notification, firmware version padding and the OTA recency
 * window. For each converter, convertToEntityProperty must turn the output of
 * convertToDatabaseValue back into an equal list. Language lists go through values in a parcel and
 * ordinals in the database; gaming mode and mic lists use ordinals both ways.
 */
package com.daltanor.phonecooler.model

import com.daltanor.phonecooler.model.dbconverters.GamingModeSettingsTypeConverter
import com.daltanor.phonecooler.model.dbconverters.LanguageSettingsTypeConverter
import com.daltanor.phonecooler.model.dbconverters.MicTypeConverter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashSettingsModelTest {

    @Test
    fun languageListsRoundTripByValueInAParcelAndByOrdinalInTheDatabase() {
        val list = LanguageSettings.values().toList()
        // toIntArray takes each entry's value field, which getByValueArray maps back.
        val values = LanguageSettings.toIntArray(list)
        assertArrayEquals(list.map { it.value }.toIntArray(), values)
        assertEquals(list, LanguageSettings.getByValueArray(values))
        val converter = LanguageSettingsTypeConverter()
        assertEquals(list, converter.convertToEntityProperty(converter.convertToDatabaseValue(list)))
        // checkFirmware loads the prompt set of the device's language byte, 0 by default
        assertNotNull(LanguageSettings.getByIntValue(0).languageCode)
        // An empty list gives null, not an empty array.
        assertNull(LanguageSettings.toIntArray(emptyList()))
    }

    @Test
    fun gamingModeAndMicListsRoundTripByOrdinal() {
        val gaming = listOf(GamingModeSettings.ON, GamingModeSettings.OFF)
        // ON comes out as 1 and OFF as 0, in list order.
        assertArrayEquals(intArrayOf(1, 0), GamingModeSettings.toIntArray(gaming))
        assertEquals(gaming, GamingModeSettings.getByOrdinalArray(GamingModeSettings.toIntArray(gaming)))
        val gc = GamingModeSettingsTypeConverter()
        assertEquals(gaming, gc.convertToEntityProperty(gc.convertToDatabaseValue(gaming)))
        val mic = listOf(MicSettings.ON)
        assertEquals(mic, MicSettings.getByOrdinalArray(MicSettings.toIntArray(mic)))
        val mc = MicTypeConverter()
        assertEquals(mic, mc.convertToEntityProperty(mc.convertToDatabaseValue(mic)))
    }

    @Test
    fun quickSettingsValuesMatchTheDeviceByte() {
        // BluetoothDevice.setQuickSettings mirrors value 1 into gaming mode; analytics: 2 is quick connect
        assertEquals(0, QUICKSettings.OFF.value)
        assertEquals(1, QUICKSettings.GAMING_MODE_ON_QC_OFF.value)
        assertEquals(2, QUICKSettings.GAMING_MODE_OFF_QC_ON.value)
    }

    @Test
    fun quickConnectHostIsParsedFromAHostChangeNotification() {
        val mac = byteArrayOf(1, 2, 3, 4, 5, 6)
        // Four leading bytes, then the six-byte MAC, then the host name as text.
        val data = byteArrayOf(0x2D, 0x02, 10, 1) + mac + "Pix".toByteArray()
        val host = QuickConnectHost.extractFromNotify(data)!!
        assertEquals("Pix", host.hostName)
        assertArrayEquals(mac, host.macAddress)
        // Equality goes by MAC alone: a different name with the same MAC is equal, and one changed
        // MAC byte is not.
        assertTrue(host == QuickConnectHost("renamed", mac.copyOf()))
        assertFalse(host == QuickConnectHost("Pix", byteArrayOf(1, 2, 3, 4, 5, 7)))
        // A six-byte notification gives null rather than throwing.
        assertNull(QuickConnectHost.extractFromNotify(byteArrayOf(0x2D, 0x02, 7, 1, 1, 2)))
    }

    @Test
    fun versionStringsArePaddedToTwoDigitsSoTheyCompareAsText() {
        assertEquals("01.02.13.04", FirmwareFile.paddVersionString("1.2.13.4"))
        // Unpadded, "1.10" sorts before "1.9" as text; padded, "01.10" sorts after "01.09",
        // matching the real version order.
        assertTrue(FirmwareFile.paddVersionString("1.10.0.0") > FirmwareFile.paddVersionString("1.9.0.0"))
    }

    @Test
    fun anOtaCountsAsRecentForAMinute() {
        // lastOtaCommand is shared static state; a command just now counts as recent.
        OTA.lastOtaCommand = System.currentTimeMillis()
        assertTrue(OTA.isRecentOta())
        // 61 seconds ago falls outside the minute.
        OTA.lastOtaCommand = System.currentTimeMillis() - 61000
        assertFalse(OTA.isRecentOta())
        // Reset, so later tests don't see a recent OTA.
        OTA.lastOtaCommand = 0
    }
}
