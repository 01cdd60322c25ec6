/*
 * Builds one resumed host activity per test and drives the paused main looper by hand. A sheet is
 * shown, the looper is idled so the fragment transaction runs, and the activity is recreated and
 * idled again. The fragment the manager rebuilt is then found by its tag on the new activity.
 */
package com.daltanor.phonecooler.ui

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.commonuicomponent.custom.CheckableOptionData
import com.daltanor.commonuicomponent.custom.OptionPickerSheet
import com.daltanor.commonuicomponents.R
import com.daltanor.phonecooler.customviews.AudioEQ
import com.daltanor.phonecooler.model.QuickConnectHost
import com.daltanor.phonecooler.ui.ui.SmartLinkBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Sheets the system recreates or closes early, and views laid out with no attributes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SheetsAndViewsTest {

    class Host : AppCompatActivity(), SmartLinkBottomSheet.SmartLinkBottomSheetListener {
        override fun onGamingModeSelected() {}
        override fun onQuickConnectSelected() {}
        override fun onQuickConnectHostSelected(selected: QuickConnectHost) {}
    }

    private val host = Robolectric.buildActivity(Host::class.java).setup()

    /**
     * Moves the main looper's clock on by ms and runs every task due by then; with the default 0,
     * only work that is already due runs.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun anOptionPickerRecreatedByTheSystemShowsItsOptions() {
        val options = arrayListOf(CheckableOptionData(1, null, "Auto", ""), CheckableOptionData(2, null, "High", ""))
        OptionPickerSheet.newInstance("Fan speed", "", options).show(host.get().supportFragmentManager, "picker")
        idle()
        host.recreate()
        idle()
        // host.get() now gives the recreated activity; requireView throws if the restored sheet
        // has no view.
        val sheet = host.get().supportFragmentManager.findFragmentByTag("picker")!!.requireView()
        assertEquals("Fan speed", sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(2, sheet.findViewById<RecyclerView>(R.id.rvRemoteOptions).adapter!!.itemCount)
    }

    @Test
    fun theSmartLinkSheetSurvivesRecreationAndAnEarlyClose() {
        // An exception that reaches the main thread's handler is a crash in the app.
        val crashes = ArrayList<Throwable>()
        // The previous handler is kept and put back in finally, so a failing test does not leave
        // later exceptions collected into this list.
        val previous = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            SmartLinkBottomSheet(emptyList(), 0, 0).show(host.get().supportFragmentManager, "smartlink")
            idle()
            host.recreate()
            // The 100 ms let any delayed work of the restored sheet run before it is dismissed.
            idle(100)
            (host.get().supportFragmentManager.findFragmentByTag("smartlink") as SmartLinkBottomSheet).dismiss()
            val early = SmartLinkBottomSheet(emptyList(), 1, 0)
            early.show(host.get().supportFragmentManager, "early")
            idle()
            // This second sheet is dismissed after a single idle, before delayed work can fall
            // due, and the idle after it runs that work for a sheet already gone.
            early.dismiss()
            idle(100)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = previous
        }
        // Comparing against an empty list puts the caught exceptions themselves in the failure
        // message.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun anEqualizerWithNoAttributesLaysOut() {
        val eq = AudioEQ(host.get())
        host.get().setContentView(eq)
        // Built with only a context, so no attribute set reaches the view; laying it out at 1100
        // by 600 must not throw and must leave it with no child views.
        eq.layout(0, 0, 1100, 600)
        assertEquals(0, eq.childCount)
    }
}
