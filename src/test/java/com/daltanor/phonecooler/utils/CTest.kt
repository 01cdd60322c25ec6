/*
 * Checks that temperatures pass through unchanged until the Celsius setting is turned off, and are
 * shown in Fahrenheit afterwards.
 */
package com.daltanor.phonecooler.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CTest {
    @Test
    fun temperatureFollowsTheChosenUnit() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(30, C.convertedTemp(context, 30))
        C.setDisplayTempCelsius(context, false)
        assertFalse(C.isDisplayTempCelsius(context))
        assertEquals(86, C.convertedTemp(context, 30))
        // 37 °C is 98.6 °F, so the expected 99 shows the conversion rounds to nearest rather than
        // truncating to 98.
        assertEquals(99, C.convertedTemp(context, 37))
    }
}
