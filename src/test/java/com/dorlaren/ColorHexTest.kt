/*
 * getHexString, used as a plain function and as an Int extension, drops the alpha byte and
 * zero-pads each channel, so blue 10 with alpha 0x80 gives 00000A.
 */
package com.dorlaren

import android.graphics.Color
import com.dorlaren.utils.getHexString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorHexTest {
    @Test
    fun hexStringIsSixUpperCaseDigitsWithoutAlpha() {
        assertEquals("FF8000", getHexString(Color.rgb(255, 128, 0)))
        assertEquals("00000A", Color.argb(0x80, 0, 0, 10).getHexString())
    }
}
