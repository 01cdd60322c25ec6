/*
 * Checks how createKitData turns an effect type, an optional current effect, the enabled property
 * list and a brightness into a picker mode. The tests cover its id, the class name to match, the
 * colours with their intensities, and the order of its properties. A type with no picker entry
 * gives null.
 */
package com.dorlaren

import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.ChromaPickerUtils
import com.daltanor.phonecooler.model.effects.EffectFactory
import com.daltanor.phonecooler.model.effects.EffectProperties
import com.daltanor.phonecooler.model.effects.EffectType
import com.daltanor.phonecooler.model.effects.Wave
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaProperty
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChromaPickerUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notification = ChromaNotificationProperty("n", false, false)
    private val waveProps = arrayListOf(EffectProperties.PROPERTY_WAVE_DIRECTION, EffectProperties.PROPERTY_WAVE_SPEED)

    @Test
    fun waveModeTakesDirectionSpeedAndColoursFromTheCurrentWave() {
        val wave = EffectFactory.createWaveStatic(intArrayOf(Color.BLUE), Wave.Direction.LeftToRight, 55)
        // The last argument, 200, becomes the BRIGHTNESS value; speed is taken from the wave
        // instead.
        val mode = ChromaPickerUtils.createKitData(context, EffectType.WaveFirmware, wave, true, notification, waveProps, 200)!!

        assertEquals(EffectType.WaveFirmware.id, mode.modeId)
        assertEquals(Wave::class.java.simpleName, mode.classNameToMatch)
        assertEquals(listOf(Color.BLUE), mode.colors)
        // One colour gets one intensity, at the full 255.
        assertEquals(listOf(255), mode.intensities)
        val props = mode.modeProperties.associateBy { it.id }
        // This is compared as a list, so brightness must come first and speed last, with direction
        // between them.
        assertEquals(listOf(ChromaProperty.BRIGHTNESS, ChromaProperty.DIRECTION_LEFT, ChromaProperty.SPEED), mode.modeProperties.map { it.id })
        assertEquals(200, props.getValue(ChromaProperty.BRIGHTNESS).value)
        assertEquals(200, props.getValue(ChromaProperty.SPEED).value) // 255 - rate 55
        // The direction options passed as customizableValues are the ones the picker shows.
        assertEquals(listOf(ChromaDirection.LEFT_TO_RIGHT.value, ChromaDirection.RIGHT_TO_LEFT.value),
            props.getValue(ChromaProperty.DIRECTION_LEFT).tempCustomization!!.map { it.id })
    }

    @Test
    fun breathingWithoutEffectIsPaddedWithFillerColoursAtFullIntensity() {
        // There is no effect to copy and no enabled property, yet the mode still gets two colours,
        // taken from the first entries of the color_fillers resource.
        val mode = ChromaPickerUtils.createKitData(context, EffectType.BreathingWithFirmare, null, true, notification, arrayListOf(), 255)!!
        val fillers = context.resources.getIntArray(R.array.color_fillers)

        assertEquals(listOf(fillers[0], fillers[1]), mode.colors)
        assertEquals(listOf(255, 255), mode.intensities)
        assertFalse(mode.isUserColorModeActivated)
        assertEquals(listOf(ChromaProperty.BRIGHTNESS, ChromaProperty.COLOR_LIBRARY), mode.modeProperties.map { it.id })
    }

    @Test
    fun gameReactiveGetsNoEntry() {
        // GameReactive gives null even when the wave properties are passed, so callers must handle
        // a missing entry.
        assertNull(ChromaPickerUtils.createKitData(context, EffectType.GameReactive, null, true, notification, waveProps, 255))
    }
}
