/*
 * Saves one Penny with an address and active flag through one manager, then reads the audio
 * devices back through a second, newly built manager and expects exactly that device, still typed
 * as Penny.
 */
package com.daltanor.phonecooler.model

import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.Penny
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ObjectBoxStoreTest {
    private fun freshManager(): RazerDeviceManager {
        // Clearing the private static instance field by reflection makes createInstance build a
        // new manager, so the final read goes through an object that did not do the save.
        RazerDeviceManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        RazerDeviceManager.createInstance(RuntimeEnvironment.getApplication())
        return RazerDeviceManager.getInstance()
    }

    @Test
    fun savedPennyLoadsBackAsPenny() {
        ObjectBox.init(RuntimeEnvironment.getApplication())
        val penny = Penny()
        penny.address = "AA:BB:CC:DD:EE:01"
        penny.isActive = true
        freshManager().saveAudioDevice(listOf(penny))

        val loaded = freshManager().audioDevices
        assertEquals(1, loaded.size)
        assertTrue(loaded[0] is Penny)
        assertEquals("AA:BB:CC:DD:EE:01", loaded[0].address)
    }
}
