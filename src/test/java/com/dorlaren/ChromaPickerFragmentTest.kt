/*
 * Places the picker fragment in an activity that records every mode passed to onEffectApply. It
 * then calls the fragment's private slider handlers by reflection and reads the brightness or
 * speed value from the last recorded mode. The starting configuration holds one zone with one
 * Breathing mode of two colours, brightness 255 and speed 0.
 */
package com.dorlaren

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.dorlaren.view.fragments.ChromaPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChromaPickerFragmentTest {

    class HostActivity : AppCompatActivity(), ChromaPickerCommunicator {
        val applied = ArrayList<ChromaKitMode>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // Material widgets check for a MaterialComponents theme, so the theme is set before
            // super.onCreate and before any view is inflated.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents)
            super.onCreate(savedInstanceState)
        }
        override fun onEffectApply(chromadata: ChromaKitMode, zoneIdIndex: Int) { applied.add(chromadata) }
        override fun onClose(allChromaData: ChromaConfiguration) {}
        override fun setNotification(notification: ChromaNotificationProperty?) {}
        override fun isForNotification() = false
    }

    private fun openPicker(): Pair<HostActivity, ChromaPickerFragment> {
        val mode = ChromaKitMode(
            true, 10, "Breathing", 0, 0, 0, arrayListOf(Color.RED, Color.BLUE), arrayListOf(255, 255),
            arrayListOf(ChromaModeProperty(ChromaProperty.BRIGHTNESS, "Brightness", 255), ChromaModeProperty(ChromaProperty.SPEED, "Speed", 0)),
            true, ChromaNotificationProperty("n", false, false), ChromaPropertyLevels.HIGH, false, true, className = "Breathing"
        )
        val config = ChromaConfiguration(arrayListOf(ChromaZone("Zone", arrayListOf(mode), 0)), 0, arrayListOf())
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ChromaPickerFragment.newInstance(config)
        // commitNow attaches the fragment at once; idling the looper then runs anything posted
        // while it started.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    private fun ChromaPickerFragment.call(name: String, vararg args: Any) {
        // single fails if no method or more than one method has this name, so a rename or a new
        // overload breaks the test here instead of calling the wrong handler.
        val method = ChromaPickerFragment::class.java.declaredMethods.single { it.name == name }
        method.isAccessible = true
        // Exceptions thrown by the handler arrive wrapped in InvocationTargetException.
        method.invoke(this, *args)
    }

    /**
     * Each property id must occur once in a mode; single throws if it is missing or repeated.
     */
    private fun ChromaKitMode.value(id: ChromaProperty) = modeProperties.single { it.id == id }.value

    @Test
    fun brightnessSliderStepIsScaledToTheEffectRange() {
        val (activity, fragment) = openPicker()
        fragment.call("onBrightnessChangeListener", 7.5f)
        assertEquals(191, activity.applied.last().value(ChromaProperty.BRIGHTNESS)) // 7.5 / 10 * 255
    }

    @Test
    fun threeSpeedStepsMapToSlowMediumFast() {
        val (activity, fragment) = openPicker()
        val sent = (0..2).map { step ->
            fragment.call("onSpeedChangeListener", step, 2)
            activity.applied.last().value(ChromaProperty.SPEED)
        }
        assertEquals(listOf(0, 128, 255), sent)
    }
}
