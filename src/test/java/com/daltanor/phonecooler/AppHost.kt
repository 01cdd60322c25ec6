package com.daltanor.phonecooler

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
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
import org.robolectric.util.ReflectionHelpers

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
        stack.lastOrNull()?.pause()?.stop()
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
        top?.window?.decorView?.takeIf { it.width > 0 }?.let { draw(it) }
        // A finished screen below the top one is destroyed as well (it was stopped when the next one came).
        stack.filter { it !== stack.last() && it.get().isFinishing }.forEach { stack.remove(it); it.destroy() }
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
    }

    /** Draws the screen as ViewRootImpl.draw does (Robolectric has no surface): view animations, such as layout animations, run on drawn frames. */
    private var canvas: Canvas? = null
    private fun draw(view: View) {
        val frame = canvas?.takeIf { it.width == view.width && it.height == view.height }
            ?: Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { canvas = it }
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
        view.draw(frame)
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

    /** The user allows, in the system's dialog over the top screen, the permissions it last asked for. */
    fun allowPermissions() {
        val controller = stack.last()
        val request = shadowOf(controller.get()).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        if (shadowOf(app).peekNextStartedActivity()?.action == "android.content.pm.action.REQUEST_PERMISSIONS")
            shadowOf(app).nextStartedActivity // the system's dialog, answered here
        controller.pause()
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
        controller.resume()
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
