package com.daltanor.phonecooler

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daltanor.standin.ForceUpdateServer
import com.daltanor.standin.StandInCooler
import java.lang.reflect.Method
import java.time.Duration
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.internal.bytecode.Sandbox

/**
 * Runs each test in what is, for the app, a new process: Robolectric keeps one class loader for
 * many tests, so the device manager singleton of an earlier test is dropped before Robolectric
 * creates the manifest's application.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sandbox.robolectricClassLoader.loadClass("com.daltanor.phonecooler.manager.RazerDeviceManager")
            .getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * Robolectric as the app's host, doing what Android does and no more: it launches the manifest's
 * launcher activity (Robolectric has already created the manifest's application class), starts
 * each activity that the app asks for, runs the main looper alongside real time, and takes an
 * activity down when it finishes. The user's part is [tap]. Nothing here creates an app class.
 */
class AppHost(private val log: (String) -> Unit = {}) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity? get() = stack.lastOrNull()?.get()

    /** A phone with Bluetooth on, the app's permissions granted, and the stand-ins running. */
    fun phone(permissions: Boolean = true): AppHost {
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        if (permissions) shadowOf(app).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS")
        return this
    }

    fun cooler(): StandInCooler = StandInCooler.switchOn(app)

    fun forceUpdateServer(): ForceUpdateServer = ForceUpdateServer.start()

    /** Taps the launcher icon. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun start(intent: Intent): Activity {
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(type, intent).setup()
        stack += controller
        log(screen(controller.get()))
        return controller.get()
    }

    /** Runs the app until it starts another activity, and starts it; null when none comes. */
    fun follow(timeoutMs: Long = 15_000): Activity? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            val next = shadowOf(app).nextStartedActivity
            if (next != null) return start(next)
            step()
        }
        return null
    }

    /** Runs the app until [done] holds (or fails after the timeout). */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out on ${top?.javaClass?.simpleName}" }
            step()
        }
    }

    /** One slice of time: real time for the app's threads and the cooler, the same on the main looper. */
    fun step(ms: Long = 25) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
    }

    /** The user taps the view with this id name on the top screen. */
    fun tap(idName: String) {
        val activity = top!!
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        activity.findViewById<View>(id)!!.performClick()
        step()
    }

    /** The user presses Back. */
    fun back() {
        top!!.onBackPressed()
        step()
    }

    companion object {
        /** The screen's name and the texts it shows. */
        fun screen(activity: Activity): String {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView && view.text.isNotBlank()) texts += view.text.toString().replace('\n', ' ')
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return "[${activity.javaClass.simpleName}] ${texts.take(8).joinToString(" | ")}"
        }
    }
}
