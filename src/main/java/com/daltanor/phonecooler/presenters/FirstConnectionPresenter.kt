/*
 * Connects to one or more Bluetooth audio devices on a background coroutine and reports the result
 * to a ConnectionView. connect matches the given entries against the device manager's stored audio
 * devices, reverses the list when its first entry is not primary, and tries each device up to five
 * times with 3-second pauses. On success it marks the connected devices active, saves them and
 * calls onSuccessConnection on the main thread; on any failure it closes all connections and calls
 * onFailedToConnect. Cancellation flags live in the companion object, so every instance shares
 * them: cancel sets them, the coroutine checks them between steps, and reset or resetState must
 * clear them before a new attempt can get through.
 */
package com.daltanor.phonecooler.presenters

import android.bluetooth.BluetoothHeadset
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.bluetooth.ShareBluetoothDevicesPresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.ShareBluetoothResourceView
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.scan_connect_pair.ConnectionView
import java.util.ConcurrentModificationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class FirstConnectionPresenter<T>(view: ConnectionView) : BasePresenter<ConnectionView>(
    view) {

    private var shareBluetoothDevicesPresenter: ShareBluetoothDevicesPresenter? = null
    lateinit var bluetoothHeadsetProfile: BluetoothHeadset
    /**
     * Holds the coroutine from the latest connect call; a later call overwrites it, so cancel only
     * reaches the most recent job.
     */
    var connectionJob: Job? = null

    /**
     * The resolved device list from the latest connect call, set before its coroutine starts so
     * that cancel and reset can interrupt those devices.
     */
    @Volatile
    var lastDevice: List<BluetoothDevice>? = null
    /**
     * Counts devices that failed all five attempts; set back to 0 only after a full successful
     * run.
     */
    var failedToConnect = 0

    /**
     * Sets the shared flag that makes connect return at once and makes running coroutines stop at
     * their next check, until reset or resetState clears it.
     */
    fun stopIndefinite() {
        ignoreEvents = true
    }

    /**
     * Clears all shared flags, then interrupts each last device with false, where cancel passes
     * true.
     */
    fun reset() {
        ignoreEvents = false
        lastCancel = 0
        canceled = false
        lastDevice?.forEach {
            RazerDeviceManager.getInstance().interruptConnection(it, false)
        }
    }

    /**
     * True while canceled is set, or for 6 seconds after the last cancel: a check 5000 ms after
     * cancel gives 5000 < 6000. A lastCancel of 0 never passes the time test, so only the flag
     * counts then.
     */
    fun isRecentlyCanceled(): Boolean {
        return System.currentTimeMillis() - lastCancel < 6000 || canceled
    }

    /**
     * The flags are set before anything else, so the coroutine sees them at its next check even if
     * the later calls throw. If connect was never called, lastDevice!! throws and the first catch
     * absorbs it, while closeAllConnections still runs in its own try.
     */
    fun cancel() {
        canceled = true
        lastCancel = System.currentTimeMillis()
        Log.e("firstConnectionPresenter", "cancel method called")
        try {
            // Cancelling takes effect at the coroutine's next suspension point, such as delay. The
            // resulting CancellationException reaches connect's outer catch, where withContext
            // throws again on the cancelled job, so onFailedToConnect is not reached.
            connectionJob?.cancel("user chose to cancel")
            lastDevice!!.forEach {
                RazerDeviceManager.getInstance().interruptConnection(it, true)
            }
        } catch (e: Exception) {
        }
        try {
            RazerDeviceManager.getInstance().closeAllConnections()
        } catch (e: Exception) {
        }
    }

    /**
     * view() must be non-null here, or the !! throws.
     */
    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        shareBluetoothDevicesPresenter = ShareBluetoothDevicesPresenter(view()!!.context,
            ShareBluetoothResourceView { view()!!.context })
    }

    /**
     * fromDisconnect adds a 2.5-second wait before the first attempt and again before a failure is
     * reported.
     */
    fun connect(rawlist: List<BluetoothDevice>, fromDisconnect:Boolean = false) {
        if (ignoreEvents) {
            return
        }
        // The result follows the stored list's order, not rawlist's: with stored [A, B, C] and raw
        // [C, A] it becomes [A, C]. Raw entries with no stored match are dropped, unless nothing
        // matches, in which case rawlist is used unchanged.
        val devices: ArrayList<BluetoothDevice> = arrayListOf()
        // Prefer the stored device entries that match the given addresses
        RazerDeviceManager.getInstance().allAudioDevices.forEach { storedDevice ->
            for (rawDevice in rawlist) {
                if (!rawDevice.address.contentEquals(
                        (storedDevice as BluetoothDevice).address)) {
                } else {
                    devices.add(storedDevice)
                    break
                }
            }
        }
        if (devices.isEmpty()) {
            devices.addAll(rawlist)
            System.out.println()
        }
        // An empty list makes first() throw, and a null view makes !! throw; both are caught, so
        // connect continues.
        try {
            val tutorialKey = devices.first().createShownTutorialKey()
            PreferenceManager.getDefaultSharedPreferences(view()!!.context)
                .getBoolean(tutorialKey, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        lastDevice = devices
        Log.e("firstConnectionPresenter", "first connection")
        // GlobalScope ties the work to no lifecycle; connectionJob is its only handle.
        connectionJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                Log.e("firstConnectionPresenter", "1")
                if (fromDisconnect) {
                    Log.e("firstConnectionPresenter", "2")
                    delay(2500)
                    Log.e("firstConnectionPresenter", "3")
                }
                Log.e("firstConnectionPresenter", "4")
                // Checked after the optional delay, so stopIndefinite called during the wait still
                // aborts the attempt.
                if (ignoreEvents) {
                    Log.e("firstConnectionPresenter", "cancel 5")
                    return@launch
                }
                try {
                    Log.e("firstConnectionPresenter", "6")
                    // Reversing puts the last entry first, so with two entries the other one is
                    // tried first when entry 0 is not primary. An empty list throws here, and the
                    // exception is passed on so the attempt is reported as failed.
                    if (!devices[0].isPrimary) {
                        devices.reverse()
                    }
                    Log.e("firstConnectionPresenter", "7")
                } catch (e: Exception) {
                    if (devices.isEmpty()) {
                        throw e
                    }
                }
                Log.e("firstConnectionPresenter", "8")
                // A cancel that happened before the loop aborts here without calling
                // closeAllConnections.
                if (isRecentlyCanceled()) {
                    Log.e("firstConnectionPresenter", "cancel 9")
                    return@launch
                }
                devices.forEach { device ->
                    Log.e("firstConnectionPresenter", "10")
                    // Five attempts, 0 to 4. Only the last one passes true as the manager's second
                    // argument.
                    for (i in 0..4) {
                        try {
                            Log.e("firstConnectionPresenter", "11")
                            if (isRecentlyCanceled()) {
                                Log.e("firstConnectionPresenter", "12")
                                RazerDeviceManager.getInstance().closeAllConnections()
                                return@launch
                            }
                            if (canceled) {
                                Log.e("firstConnectionPresenter", "13")
                                return@launch
                            } else{
                                Log.e("firstConnectionPresenter", "14")
                                if (!RazerDeviceManager.getInstance().connect(device, i == 4)) {
                                    Log.e("firstConnectionPresenter", "failed 16")
                                    if (isRecentlyCanceled()) {
                                        Log.e("firstConnectionPresenter", "failed 17")
                                        RazerDeviceManager.getInstance().closeAllConnections()
                                        return@launch
                                    }
                                    // After the final failed attempt the exception ends the whole
                                    // run, so later devices in the list are never tried. A device
                                    // that fails every time costs four 3-second pauses (12 s) plus
                                    // the time of its connect calls.
                                    if (i == 4) {
                                        Log.e("firstConnectionPresenter", "failed 18")
                                        failedToConnect++
                                        throw RuntimeException("failed to connect")
                                    } else{
                                        if (isRecentlyCanceled()) {
                                            Log.e("firstConnectionPresenter", "cancel 21")
                                            RazerDeviceManager.getInstance().closeAllConnections()
                                            return@launch
                                        }
                                        delay(3000L)
                                    }
                                } else{
                                    Log.e("firstConnectionPresenter", "success 18")
                                    if (isRecentlyCanceled()) {
                                        Log.e("firstConnectionPresenter", "success 19")
                                        RazerDeviceManager.getInstance().closeAllConnections()
                                        return@launch
                                    }
                                    Log.e("firstConnectionPresenter", "success 20")
                                    break
                                }
                            }
                        } catch (e: ConcurrentModificationException) {
                            e.printStackTrace()
                            Log.e("firstConnectionPresenter", "concurrent modif 22")
                            throw RuntimeException("failed to connect")
                        }
                    }
                    if (isRecentlyCanceled()) {
                        Log.e("firstConnectionPresenter", "cancel 23")
                        return@launch
                    }
                }
                if (isRecentlyCanceled()) {
                    Log.e("firstConnectionPresenter", "cancel 24")
                    RazerDeviceManager.getInstance().closeAllConnections()
                    return@launch
                }
                if (ignoreEvents) {
                    Log.e("firstConnectionPresenter", "cancel 25")
                    RazerDeviceManager.getInstance().closeAllConnections()
                    return@launch
                }
                // Reached only when every device in the list has connected.
                failedToConnect = 0
                // Every stored device is first set inactive and saved one by one, then the devices
                // from this call are set active and saved together, so they are marked active
                // last.
                if (RazerDeviceManager.getInstance().allAudioDevices.isNotEmpty()) {
                    Log.e("firstConnectionPresenter", "success 26")
                    RazerDeviceManager.getInstance().allAudioDevices.forEach {
                        Log.e("firstConnectionPresenter", "success 27")
                        it.isActive = false
                        RazerDeviceManager.getInstance().saveAudioDevice(listOf(it))
                    }
                }
                Log.e("firstConnectionPresenter", "success 28")
                devices.forEach {
                    Log.e("firstConnectionPresenter", "success 29")
                    it.isActive = true
                }
                RazerDeviceManager.getInstance().saveAudioDevice(devices)
                Log.e("firstConnectionPresenter", "success 30")
                // The view callback runs on the main thread, and it is skipped if the view is gone
                // by then.
                withContext(Dispatchers.Main) {
                    Log.e("firstConnectionPresenter", "success 31")
                    view()?.onSuccessConnection(devices, false)
                }
                Log.e("firstConnectionPresenter", "success 32")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("firstConnectionPresenter", "exception 33")
                try {
                    RazerDeviceManager.getInstance().closeAllConnections()
                } catch (e: Exception) {
                }
                if (fromDisconnect) {
                    delay(2500)
                }
                withContext(Dispatchers.Main) {
                    view()?.onFailedToConnect()
                }
                // After the view has been notified, a ConcurrentModificationException is rethrown
                // out of the coroutine, logging the list size first.
                if (e is ConcurrentModificationException) {
                    Log.e("connection", "devices count:" + devices.count())
                    throw e
                }
            }
        }
    }

    companion object {
        @Volatile
        var ignoreEvents = false

        /**
         * Clears the same flags as reset but does not interrupt any device.
         */
        fun resetState() {
            ignoreEvents = false
            lastCancel = 0
            canceled = false
        }

        /**
         * Time of the last cancel, in milliseconds; 0 means no cancel has happened since the last
         * reset.
         */
        @Volatile
        private var lastCancel: Long = 0

        @Volatile
        internal var canceled = false
    }
}
