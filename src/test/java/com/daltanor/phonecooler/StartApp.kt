package com.daltanor.phonecooler

import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): a phone with the stand-in cooler
 * switched on and in range (none with -Dcooler=off) and the force-update server running starts
 * the app from its launcher icon; each screen the app reaches is printed. The user taps the ids in -Dtaps (comma-separated,
 * none by default), such as btSearch for Try again, when the app waits on the screen that shows them.
 */
@RunWith(AppRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = AppHost { println(it) }.phone()
        if (System.getProperty("cooler", "on") == "on") host.cooler()
        val server = host.forceUpdateServer()
        val taps = ArrayDeque(System.getProperty("taps", "").split(',').filter { it.isNotBlank() })
        host.launch()
        while (true) {
            if (host.follow(8_000) != null) continue
            val activity = host.top ?: break
            val id = taps.firstOrNull()?.let { activity.resources.getIdentifier(it, "id", activity.packageName) } ?: 0
            if (id == 0 || activity.findViewById<android.view.View>(id) == null) break
            host.tap(taps.removeFirst())
        }
        println("Reached: " + (host.top?.let { AppHost.screen(it) } ?: "no screen"))
        server.stop()
    }
}
