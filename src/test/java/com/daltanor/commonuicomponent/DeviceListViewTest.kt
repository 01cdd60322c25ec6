package com.daltanor.commonuicomponent

import android.os.Looper
import android.view.ContextThemeWrapper
import com.daltanor.commonuicomponent.custom.DeviceListView
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.daltanor.commonuicomponents.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceListViewTest {

    @Test
    fun forgetAndConnectReportTheirDeviceAndForgettingTheLastInactiveRowDropsItsTitle() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_DayNight)
        val view = DeviceListView(context, Robolectric.buildAttributeSet().build())
        val items = arrayListOf<Any>(
            SettingsDeviceData(null, null, null, "Connected", true, false, 0, null, null),
            SettingsDeviceData("A", "1.0", "devA", null, false, true, 0, null, null),
            SettingsDeviceData(null, null, null, "Other", true, false, 0, null, null),
            SettingsDeviceData("B", null, "devB", null, false, false, 0, "Forget", "Connect")
        )
        view.addItems(items)
        val connected = mutableListOf<Any>()
        val forgotten = mutableListOf<Pair<Any, Int>>()
        view.onConnectClick = { connected += it }
        view.setOnForgotClick { device, index ->
            forgotten += device to index
            view.removeChild(index)
        }
        // Clicks within a second of the clock's start are swallowed by the single-click guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        view.getChildAt(3).findViewById<android.view.View>(R.id.btConnect).performClick()
        assertEquals(listOf<Any>("devB"), connected)

        view.getChildAt(3).findViewById<android.view.View>(R.id.tvForgot).performClick()
        assertEquals(listOf<Pair<Any, Int>>("devB" to 3), forgotten)
        // No inactive row is left, so the "Other" title at index 2 goes too.
        assertEquals(2, view.childCount)
        assertEquals(4, items.size) // the caller's list is left as it was
    }
}
