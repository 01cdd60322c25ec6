package com.daltanor.phonecooler.dash

import com.daltanor.phonecooler.adapters.besupdater.ArrayUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ArrayUtilTest {

    @Test
    fun crcAndLittleEndianOffsetsMatchTheTransferPlan() {
        // the standard CRC-32 check value
        assertEquals(0xCBF43926L, ArrayUtil.crc32("x123456789".toByteArray(), 1, 9))
        val reply = byteArrayOf(0x8D.toByte(), 0x00, 0x10, 0, 0)
        assertArrayEquals(byteArrayOf(0x00, 0x10, 0, 0), ArrayUtil.extractBytes(reply, 1, 4))
        assertEquals(4096, ArrayUtil.bytesToIntLittle(ArrayUtil.extractBytes(reply, 1, 4)))
        // one byte of each packet is the 0x85 prefix; a chunk is a hundredth of the image
        assertEquals(243, ArrayUtil.calculateBLESinglePacketLen(102400, 244, true, 1))
        assertEquals(1024, ArrayUtil.calculateBLEOnePercentBytes(102400, true, 1))
    }
}
