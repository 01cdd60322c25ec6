/*
 * Runs each settings job from a launched app: settings() follows the start to the dashboard, waits
 * for its settings menu item to be enabled, triggers it and returns the SettingsActivity. Helpers
 * read the visible text of the current rows of rvSettings and reach dialogs held as child
 * fragments of the settings screen's fragment. Results are checked on the cooler, the stored
 * BluetoothDevice entries, scheduled alarms, started activities and their intent extras. stop()
 * runs after every test and uses the server that settings() sets, so each test must call
 * settings() first.
 */
package com.daltanor.phonecooler

import android.app.Activity
import android.app.AlarmManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.daltanor.phonecooler.model.ObjectBox
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.dashboard.DashboardActivity
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.help.WebActivity
import com.daltanor.phonecooler.ui.settings.AboutActivity
import com.daltanor.phonecooler.ui.settings.OpenSourceActivity
import com.daltanor.phonecooler.ui.settings.SettingsActivity
import com.daltanor.phonecooler.utils.URL_STRING
import com.daltanor.standin.ForceUpdateServer
import com.daltanor.standin.StandInCooler
import com.razerzone.android.ui.activity.CuxPrimerCSFeedbackActivity
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings jobs, each from the app's start with the stand-in cooler paired. */
@RunWith(AppRunner::class)
class SettingsJobsTest {
    /**
     * A new instance per test method gives each test its own phone.
     */
    private val host = AppHost { println(it) }.phone()
    private lateinit var cooler: StandInCooler
    private lateinit var server: ForceUpdateServer
    /**
     * Kept so forgetDevice can check that it finishes and fahrenheit can read its text after going
     * back.
     */
    private lateinit var dashboard: Activity

    /**
     * Runs even after a failed test, so the server is stopped whatever the outcome.
     */
    @After fun stop() = server.stop()

    /** Launches, pairs as StartApp does, and opens settings from the dashboard's menu item. */
    private fun settings(): Activity {
        cooler = host.cooler()
        server = host.forceUpdateServer()
        host.launch()
        while (host.top !is DashboardActivity) checkNotNull(host.follow())
        dashboard = host.top!!
        val menu = dashboard.findViewById<Toolbar>(R.id.toolbar).menu
        // Before the menu is filled, findItem returns null, which ?. counts as not ready.
        host.waitUntil { menu.findItem(R.id.menu_settings)?.isEnabled == true }
        menu.performIdentifierAction(R.id.menu_settings, 0)
        return host.follow() as SettingsActivity
    }

    /**
     * Unlike a walk by isShown, this skips every view that isn't VISIBLE, with its whole subtree.
     * For example, a row with a title and a GONE subtitle yields just [title]. TextView subclasses
     * such as buttons count as text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The settings row titled [title]. */
    private fun row(title: String): View {
        val list = host.top!!.findViewById<ViewGroup>(R.id.rvSettings)
        // Rows are bound after the screen opens, so this waits until one of the list's current
        // children holds the title. Only attached children are searched.
        host.waitUntil { (0 until list.childCount).any { title in texts(list.getChildAt(it)) } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { title in texts(it) }
    }

    /** The dialog fragment showing on the settings screen. */
    private fun dialog(): DialogFragment {
        // The settings screen's first fragment holds its dialogs in its child fragment manager.
        val fragment = (host.top as FragmentActivity).supportFragmentManager.fragments.first()
        // The last child fragment is the most recently added one; the cast fails if it isn't a
        // DialogFragment.
        return fragment.childFragmentManager.fragments.last() as DialogFragment
    }

    /** The button with [id] in the dialog showing over the settings screen. */
    private fun dialogButton(id: Int): View {
        // A dialog fragment has no view until it is created, so this waits before looking up the
        // button.
        host.waitUntil { dialog().view != null }
        return dialog().requireView().findViewById(id)
    }

    private fun stored() = ObjectBox.get().boxFor(BluetoothDevice::class.java).all

    @Test fun headerShowsNameAndFirmware() {
        val shown = texts(settings().findViewById(R.id.deviceListView))
        assertTrue(shown.toString(), "Phone Cooler" in shown && "Firmware version 1001" in shown)
    }

    @Test fun forgetDevice() {
        settings()
        // The shadow lets the test count the alarms the app has scheduled.
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        AudioApplication.enableNotif(host.app) // as if the user had turned background checks on
        // Enabling background checks schedules exactly one alarm, which forgetting the device must
        // cancel.
        assertEquals(1, alarms.scheduledAlarms.size)
        dialogButton(R.id.btOk).performClick() // the one-time "swipe left to forget" hint
        host.step(1_000) // a user's pause: taps within a second are taken as one
        // Opens the forget confirmation dialog.
        host.top!!.findViewById<View>(R.id.tvForgot).performClick()
        host.step()
        dialogButton(R.id.btOk).performClick()
        // Confirming goes to device selection, empties the store, finishes the dashboard, turns
        // background checks off and leaves no alarm.
        assertTrue(host.follow() is DeviceSelectionActivity)
        assertEquals(0, stored().size)
        assertTrue(dashboard.isFinishing)
        assertFalse(AudioApplication.isNotifEnabled(host.app))
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test fun autoShutOff() {
        settings()
        // The cooler starts with auto shut-off at 1. Toggling the row must set it to 0 both on the
        // cooler and in the stored device's timeout byte.
        assertEquals(1, cooler.autoOff)
        row("Auto shut-off").findViewById<View>(R.id.switchRight).performClick()
        host.waitUntil { cooler.autoOff == 0 && stored().single().timeoutSettingsValue == 0.toByte() }
    }

    @Test fun fahrenheit() {
        settings()
        row("Temperature unit").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the item at position 1, the second choice, which the row must then show as
        // Fahrenheit.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.step()
        assertTrue("Fahrenheit" in texts(row("Temperature unit")))
        host.back()
        // Back on the dashboard, a 30°C reading shows as 86°F (30 × 9 / 5 + 32 = 86).
        host.waitUntil { host.top === dashboard && "86°F" in texts(dashboard.window.decorView) }
    }

    @Test fun faqAndNoManual() {
        settings()
        row("FAQ").performClick()
        val web = host.follow() as WebActivity
        // The FAQ row opens the web screen with this address in its URL extra.
        assertEquals("https://support.vendor.example/wearables/cooler", web.intent.getStringExtra(URL_STRING))
        host.back()
        val rows = texts(host.top!!.findViewById(R.id.rvSettings))
        // Read after going back: FAQ is listed and no Master guide row is.
        assertTrue(rows.toString(), "FAQ" in rows && "Master guide" !in rows)
    }

    @Test fun feedbackAndCustomerSupport() {
        val settings = settings()
        // Both rows are checked on the same settings screen; each pass must return there for the
        // next one.
        for ((title, support) in listOf("Feedback" to false, "Customer support" to true)) {
            row(title).performClick()
            val vendor = host.follow() as CuxPrimerCSFeedbackActivity
            val extras = vendor.intent
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(support, extras.getBooleanExtra("isCustomerSupport", !support))
            // The device id passed on must match the one stored device's id.
            assertEquals(stored().single().device_id.toString(), extras.getStringExtra("deviceId"))
            // The products extra is JSON that must name the cooler; knownProducts must be an empty
            // JSON array.
            assertTrue(extras.getStringExtra("products")!!.contains("\"device_name\":\"Phone Cooler\""))
            assertEquals("[]", extras.getStringExtra("knownProducts"))
            assertTrue(extras.getBooleanExtra("showList", false))
            // Clicks the first view with the text Send in the feedback screen.
            ArrayList<View>().also { vendor.window.decorView.findViewsWithText(it, "Send", View.FIND_VIEWS_WITH_TEXT) }[0].performClick()
            host.step()
            // Sending must return to the very same settings instance.
            assertEquals(settings, host.top)
        }
    }

    @Test fun about() {
        settings()
        row("About").performClick()
        val about = host.follow() as AboutActivity
        val shown = texts(about.window.decorView)
        assertTrue(shown.toString(), "Version 1.0.1.104" in shown && shown.any { "Copyright © ${LocalDate.now().year}" in it })
        val links = about.findViewById<TextView>(R.id.tvTermsPrivacy)
        val spans = (links.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span opens a web screen; its URL is read, then back returns to About so the next
        // span is clicked from there. URLs follow span order in the text.
        val urls = spans.map { span ->
            span.onClick(links)
            (host.follow() as WebActivity).intent.getStringExtra(URL_STRING).also { host.back() }
        }
        assertEquals(2, urls.size)
        assertTrue(urls.toString(), "terms" in urls[0]!! && "privacy" in urls[1]!!)
        // Tapping the open-source link opens the open-source screen.
        host.tap("tvOpenSource")
        assertTrue(host.follow() is OpenSourceActivity)
    }
}
