/*
 * Runs the app on a Robolectric phone from launch to the dashboard and checks each dashboard job
 * against the cooler from host.cooler(): temperature and its unit, the fan speed sheet, the
 * lighting switch and picker, the server switch behind the header, and the settings round trip.
 * Every test first calls dashboard(), which sets the cooler field, so the cooler can't be read
 * before that call. Views are found by walking the window's view tree and matching shown text
 * exactly. Each action is a performClick, then host.step or host.waitUntil runs the app until the
 * cooler, the store or the screen shows the result.
 */
package com.daltanor.phonecooler

import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.ObjectBox
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.chroma.ChromaPickerActivity
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.settings.SettingsActivity
import com.daltanor.phonecooler.utils.C
import com.daltanor.standin.StandInCooler
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The dashboard's jobs, each from the app's start with the stand-in cooler paired. */
@RunWith(AppRunner::class)
class DashboardJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own phone; whatever
     * the host reports is printed.
     */
    private val host = AppHost { println(it) }.phone()
    /**
     * Set only in dashboard(); reading it before that call throws.
     */
    private lateinit var cooler: StandInCooler

    /** Launches the app and follows it (the scan screen pairs by itself) to the dashboard with its rows shown. */
    private fun dashboard(): DashboardActivity {
        cooler = host.cooler()
        // The force-update server runs through the whole start and is stopped only once the
        // dashboard is on top.
        val server = host.forceUpdateServer()
        host.launch()
        // A null from follow() fails the test at once instead of looping forever when the app
        // stops before the dashboard.
        while (host.top !is DashboardActivity) checkNotNull(host.follow())
        server.stop()
        // The rows fill in after the activity is on top, so both row titles must show before tests
        // use them.
        host.waitUntil { shows("Fan speed") && shows("Lighting effect") }
        return host.top as DashboardActivity
    }

    /**
     * Depth-first, root first; a view that isn't a ViewGroup yields only itself. For example, a
     * layout holding two TextViews gives [layout, first text, second text].
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Matches the whole text exactly, and only views with isShown true, which also rules out views
     * under a hidden parent. Pass a dialog's decor view as root to search that window instead of
     * the top activity.
     */
    private fun shows(text: String, root: View = host.top!!.window.decorView) =
        views(root).any { it.isShown && it is TextView && it.text.toString() == text }

    /** The user taps the row or item that shows [text]. */
    private fun tapText(text: String, root: View = host.top!!.window.decorView) {
        // first throws if no shown TextView has this text.
        var view: View? = views(root).first { it.isShown && it is TextView && it.text.toString() == text }
        // A row's title is often not clickable itself, so the search climbs to the nearest
        // clickable parent; if there is none, the !! below throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        host.step()
    }

    /**
     * Unlike shows(), this match doesn't check isShown; the row is the view tagged with an
     * OptionItem that holds the title text.
     */
    private fun row(title: String) = views(host.top!!.window.decorView).first { v ->
        v.tag is com.daltanor.phonecooler.model.OptionItem && views(v).any { it is TextView && it.text == title } }

    @Test
    fun temperature() {
        dashboard()
        host.waitUntil { shows("30°C") }
        cooler.setTemperature(41)
        host.waitUntil { shows("41°C") }
        // Changes the unit preference directly. The next reading, 20°C, must show as 68°F (20 × 9
        // / 5 + 32 = 68).
        C.setDisplayTempCelsius(host.app, false)
        cooler.setTemperature(20)
        host.waitUntil { shows("68°F") }
    }

    @Test
    fun fanSpeed() {
        dashboard()
        tapText("Fan speed")
        // The options open in a dialog window, not in the activity's views, so they are searched
        // under the latest dialog's decor view.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(shows("Auto", sheet) && shows("Standard", sheet) && shows("High", sheet))
        tapText("High", sheet)
        host.waitUntil { cooler.fan == 2 && shows("High") }
        // The stored value is checked in a second wait because the store may be written after the
        // cooler changes; single() also requires exactly one stored device.
        host.waitUntil { ObjectBox.get().boxFor(BluetoothDevice::class.java).all.single().fanSpeedValue.toInt() == 2 }
    }

    @Test
    fun lightingOnOff() {
        dashboard()
        val switch = row("Lighting effect").findViewById<View>(R.id.switchRight)
        switch.performClick()
        // Switching lighting off sets the cooler's effect id to 0.
        host.waitUntil { cooler.effectId == 0 }
        // The effect in use before switching off is kept under EffectBeforeOff; the "" default
        // can't contain "spectrum", so a missing entry fails.
        val kept = host.app.getSharedPreferences("Chroma Preferences", 0).getString("EffectBeforeOff", "")!!
        assertTrue(kept, kept.contains("spectrum", ignoreCase = true))
        switch.performClick()
        // Switching on again restores the kept effect, whose id 0x10 is the one Spectrum cycling
        // gives in lightingPicker.
        host.waitUntil { cooler.effectId == 0x10 }
    }

    @Test
    fun lightingPicker() {
        dashboard()
        tapText("Lighting effect")
        val picker = host.follow() as ChromaPickerActivity
        // Effect tiles are found by content description, not text, and only once all four are
        // present.
        host.waitUntil { listOf("Static", "Spectrum cycling", "Breathing", "Wave").all { n -> views(picker.window.decorView).any { it.contentDescription == n } } }
        views(picker.window.decorView).first { it.contentDescription == "Static" }.performClick()
        host.waitUntil { cooler.effectId == 1 }
        assertEquals(0xFF0000, cooler.effectColors[0])
        val slider = picker.findViewById<Slider>(R.id.brightnessSeekBar)
        val before = cooler.effectBrightness
        // A left D-pad key moves the slider down one step, as a key user would, so brightness must
        // fall below the value read before.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        host.waitUntil { cooler.effectBrightness < before }
        views(picker.window.decorView).first { it.contentDescription == "Spectrum cycling" }.performClick()
        host.waitUntil { cooler.effectId == 0x10 }
        val speed = cooler.effectSpeed
        // Only a change in speed is asserted, not which way it moved.
        picker.findViewById<SeekBar>(R.id.speedSeekBar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        host.waitUntil { cooler.effectSpeed != speed }
        host.back()
        host.waitUntil { host.top is DashboardActivity }
        // After going back, zone 0 of the primary device must still have Spectrum cycling as its
        // selected mode.
        val config = RazerDeviceManager.getInstance().primary.getConfigByZoneId(0)
        val zone = config.chromaZoneList[0]
        assertEquals("Spectrum cycling", zone.chromaModeList[zone.selectedModeIndex].chromaName)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).contains("notifColors"))
        // The closed picker no longer hears the cooler: a dropped link reconnects from the dashboard alone.
        cooler.switchOff()
        // Switching the cooler off makes the app start an activity to reconnect.
        host.waitUntil { shadowOf(host.app).peekNextStartedActivity() != null }
        host.step(500)
        // Half a second later, no broadcast with the kill action may have been sent.
        assertFalse(shadowOf(host.app).broadcastIntents.any { it.action == "com.daltanor.penny.killme" })
    }

    @Test
    fun firmwareStatus() {
        val dash = dashboard()
        val device = RazerDeviceManager.getInstance().primary
        assertFalse(dash.findViewById<View>(R.id.btFirmwareUpdate).isShown)
        assertEquals("1001", device.firmwareVersionPretty)
        val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)
        // Uses the same default as the app, so the flip can be checked whatever the starting value
        // is.
        val staging = prefs.getBoolean("staging", C.isStagingDefault)
        // The switch ends with System.exit(1) (the app restarts on the other server): the test
        // refuses that exit and waits for it.
        var exited = false
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other permission check, so only exits are caught.
            override fun checkPermission(perm: java.security.Permission?) {}
            // Records the exit and throws, so the test's JVM keeps running.
            override fun checkExit(status: Int) { exited = true; throw SecurityException("exit $status") }
        })
        try {
            // Eleven header clicks start the server switch.
            repeat(11) { dash.findViewById<View>(R.id.ivHeader).performClick() }
            host.waitUntil { exited }
        } finally {
            // Restored in finally, so a failed wait doesn't leave exits blocked for later tests.
            System.setSecurityManager(previous)
        }
        assertEquals(!staging, prefs.getBoolean("staging", C.isStagingDefault))
    }

    @Test
    fun settingsMenu() {
        val dash = dashboard()
        // The settings menu item is only enabled some time after the dashboard shows.
        host.waitUntil { dash.findViewById<View>(R.id.menu_settings).isEnabled }
        host.tap("menu_settings")
        assertTrue(host.follow() is SettingsActivity)
        host.back()
        host.waitUntil { host.top === dash }
        // Twenty steps give any delayed finish a chance to run; the dashboard must still be alive
        // and show its rows.
        repeat(20) { host.step() }
        assertFalse(dash.isFinishing)
        assertTrue(shows("Fan speed"))
    }
}
