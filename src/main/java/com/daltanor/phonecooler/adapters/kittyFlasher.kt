/*
 * Drives a firmware update over BLE for one device and reports progress and outcome through a
 * TotalProgress listener. preChecks optionally tests battery and signal strength on its own
 * background coroutine. startUpdate picks the files to send and sums their sizes for progress. It
 * then enters OTA mode and passes each file through otaSendFile (erase, load size, data, CRC
 * check, flash), reboots the device and polls for a reconnection. Both entry points run on
 * Dispatchers.IO inside GlobalScope, and only startUpdate stores its Job, which cancel relies on.
 */
package com.daltanor.phonecooler.adapters

import android.os.Build
import android.util.Log

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter
import com.daltanor.phonecooler.model.Battery
import com.daltanor.phonecooler.model.Firmware
import com.daltanor.phonecooler.model.FirmwareFile
import com.daltanor.phonecooler.model.OTA
import com.daltanor.phonecooler.model.RSSI
import com.daltanor.phonecooler.model.devices.BluetoothDevice

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class kittyFlasher(val razerBleAdapter: RazerBleAdapter, val files: Array<FirmwareFile>, val primary: BluetoothDevice,var listener: TotalProgress?) {

    /**
     * Set only by startUpdate, so calling cancel before startUpdate throws
     * UninitializedPropertyAccessException on this lateinit field.
     */
    private lateinit var updateJob: Job
    /**
     * Both sides (preChecks) or the primary alone (startUpdate) must report at least this level,
     * so 75 passes and 74 fails.
     */
    val MIN_ACCEPTABLE_BATTERY = 75
    /**
     * Any checked RSSI value below this fails, e.g. -75 < -70, while -70 itself passes.
     */
    val MIN_ACCEPTABLE_RSSI = -70

    /**
     * Callbacks come from the IO coroutine unless wrapped in withContext or launch on
     * Dispatchers.Main; reconRequest's Boolean result is ignored by startUpdate.
     */
    interface TotalProgress {
        fun onTotalProgress(fl: Float)
        fun onBatteryLow(leftBat: Int, rightBat: Int)
        fun onSignalLow()
        fun onError(exception: Exception)
        fun onSuccess()
        fun onFailedToRecon()
        fun reconRequest():Boolean
    }

    /**
     * Fractions run from 0f to 1f; the value is passed through without clamping.
     */
    private fun sendObserversOverallUpdatePercentage(fl: Float) {
        listener?.onTotalProgress(fl) // sends live updates of the total percentage update of all files
    }

    fun cancel() {
        updateJob.cancel("wer")
    }

    fun preChecks(){
        GlobalScope.launch (Dispatchers.IO){
            try{
                // Both sides must pass: with levels 80 and 70, the right side fails and
                // onBatteryLow(80, 70) is sent.
                val batteryLevels = Battery.getBatteryLevels(primary.address,razerBleAdapter)
                if(batteryLevels.leftBattery<MIN_ACCEPTABLE_BATTERY||batteryLevels.rightBattery<MIN_ACCEPTABLE_BATTERY) {
                    log("battery low. doesnt not meet the requirements", true)
                    withContext(Dispatchers.Main) {
                        listener?.onBatteryLow(batteryLevels.leftBattery, batteryLevels.rightBattery)
                    }
                    // Returning here skips the RSSI check, so at most one low-condition callback
                    // fires per run.
                    return@launch
                }
                val rssis = RSSI.getRssi(primary.address,razerBleAdapter)
                // && binds tighter than ||, so indices 0 and 1 are always read, and indices 2 and
                // 3 are read only when the array has more than two entries. This requires at least
                // two values, or four once there are more than two.
                if(rssis[0]<MIN_ACCEPTABLE_RSSI||rssis[1]<MIN_ACCEPTABLE_RSSI||rssis.size>2&&(rssis[2]<MIN_ACCEPTABLE_RSSI||rssis[3]<MIN_ACCEPTABLE_RSSI)) {
                    log("RSSI low. doesnt not meet the requirements", true)
                    withContext(Dispatchers.Main) {
                        listener?.onSignalLow()
                    }
                    return@launch
                }
            }catch (e:Exception){
                listener?.onError(e)
            }
        }
    }

    fun startUpdate(languageChange:Boolean) {
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                val time = System.currentTimeMillis()
                sendObserversOverallUpdatePercentage(0f)


                val assets_to_update_list = ArrayList<FirmwareFile>()
                // Sum of the data sizes of the selected files, used as the progress denominator.
                var total_bytes_transfered: Int = 0
                for (i in files.indices) {
                    val f = files.get(i)
                    val version: String = f.version
                    log(files.get(i).toString())

                    if (languageChange&&files.get(i).type!= Firmware.TYPE.AD&&files.get(i).type!= Firmware.TYPE.CT&&(languageChange||version == this@kittyFlasher.primary.getFirmwareVersionPadded(i))) {
                        log("update not required " + files.get(i).type.name + " head:" + this@kittyFlasher.primary.getFirmwareVersionPadded(
                                i
                            ) + " vs file:" + f.version
                        )
                    } else {
                        log("update required " + files.get(i).type.name + " head:" + this@kittyFlasher.primary.getFirmwareVersionPadded(
                                i
                            ) + " vs file:" + f.version
                        )
                        assets_to_update_list.add(files.get(i))
                        total_bytes_transfered += f.data.size
                    }
                    log("\n\n\\")
                }

                // Accumulates every value passed to onProgress; with a total of 2000 and reports
                // of 500 and 500, the fraction sent is 1000/2000 = 0.5.
                var current_bytes_transfered = 0f
                val obLeft =
                    object : OTA.FileTransferProgressListener {
                        override fun onProgress(bytes_transfered: Long) {
                            current_bytes_transfered += bytes_transfered.toFloat()
                            // Progress updates are posted to the main thread as child coroutines
                            // of this update job, so cancelling the job cancels pending ones.
                            this@launch.launch(Dispatchers.Main) {
                                sendObserversOverallUpdatePercentage(current_bytes_transfered / total_bytes_transfered)

                            }
                        }

                        override fun onFileTransferCompleted(size: Long) {}
                    }

                sendObserversOverallUpdatePercentage(0f)

                // Only logs; an empty list still goes through OTA entry, reboot and reconnection
                // with no files sent.
                if (assets_to_update_list.isEmpty()) log(
                    "no update required but will overwrite anyway(for testing)",
                    true
                )


                this@kittyFlasher.primary.updateThermometer(razerBleAdapter)

                // Only the primary's battery is compared here, and 0 is passed as the second
                // level.
                if(this@kittyFlasher.primary.battery<MIN_ACCEPTABLE_BATTERY) {
                    log("battery low. doesnt not meet the requirements", true)
                    listener?.onBatteryLow(this@kittyFlasher.primary.battery,0)
                    return@launch
                }
                sendObserversOverallUpdatePercentage(0f)

                log("entering ota mode...", true)
                // This reports an error to the listener and returns.
                if (!OTA.enterOta(this@kittyFlasher.primary.address, razerBleAdapter)) {
                    log("failed to enter ota mode. stopping here")
                    listener?.onError(Exception("failed to enter ota mode"))
                    return@launch
                }

                sendObserversOverallUpdatePercentage(0f)

                var fc = 0.0
                // Files are sent in the order they were selected, and the first false result stops
                // the loop before any reboot, leaving later files unsent.
                for (file in assets_to_update_list) {
                    if (!otaSendFile(file, obLeft)) {
                        listener?.onError(Exception("CRC Failure"))
                        return@launch
                    }
                    // Ends equal to the total computed above once every file has been sent.
                    fc = fc + file.data.size
                }

                log("total bytes transfered:$fc", true)

                log("reboot", true)
                log(
                    "total update time:" + (System.currentTimeMillis() - time) + "ms",
                    true
                )

                OTA.reboot(this@kittyFlasher.primary.address, razerBleAdapter)


                // Wait before the first reconnection check: 10000 ms, or 12000 ms when Build.MODEL
                // matches the listed model.
                var dur = 10000L

                if ((Build.MODEL.equals("VOG-L29")))
                    dur = dur + 2000

                log("sleeping for 23sec")

                sendObserversOverallUpdatePercentage(1f)

                // Connections are closed before the wait, so the isConnected checks below depend
                // on the reconnection that reconRequest asks the listener to make.
                razerBleAdapter.closeConnections()

                delay(dur.toLong())
                // With a null listener, !! throws a NullPointerException that the catch below
                // absorbs, and listener?.onError then does nothing.
                listener!!.reconRequest()
                delay(10000.toLong())

                var leftConnected = razerBleAdapter.isConnected(primary.address)

                Log.e("reconupdated", "leftConnected" + leftConnected)

                // Up to three connection checks: after 10 s, then twice more after a new request
                // and a 2 s wait; onFailedToRecon fires only when all three fail.
                if(leftConnected){
                    listener?.onSuccess()
                    return@launch
                }else{
                    listener!!.reconRequest()
                    delay(2000)
                    leftConnected = razerBleAdapter.isConnected(primary.address)
                    Log.e("reconupdated", "leftConnected" + leftConnected)
                    if(leftConnected){
                        listener?.onSuccess()
                        return@launch
                    }else{
                        listener!!.reconRequest()
                        delay(2000)
                        leftConnected = razerBleAdapter.isConnected(primary.address)
                        Log.e("reconupdated", "leftConnected" + leftConnected)
                        if(leftConnected){
                            listener?.onSuccess()
                            return@launch
                        }else{

                            listener?.onFailedToRecon()

                        }
                    }
                }


            } catch (e: Exception) {
                // Exceptions from OTA calls, the delays or otaSendFile end the update here with
                // onError, with no reboot or reconnection afterwards.
                e.printStackTrace()
                listener?.onError(e)
            }
        }
    }




    /**
     * Works in a fixed order on the primary: erase the region, set the load size, stream the data
     * (reporting through obLeft), then verify the CRC and flash. It returns false only when the
     * erase or the CRC check fails, and exceptions pass up to startUpdate.
     */
    @Throws(BleDeviceTimeoutException::class, InterruptedException::class)
    private fun otaSendFile(
        file: FirmwareFile,
        obLeft: OTA.FileTransferProgressListener
    ) :Boolean {

        val tag = file.type.name + " "
        val LEFT = primary.isLeft

        val start_time = System.currentTimeMillis()
        log(tag + "updating:" + file.type.name)

        log(tag + "erasing primary load region")
        if (!OTA.eraseRegion(primary.address, razerBleAdapter)) {
            log(tag + "failed to erase OTA primary. stopping here" ,true)
            return false
        }
        val dataSize = file.data.size
        // Announces the byte count of file.data before the data itself is streamed.
        OTA.setLoadInformation( primary.address, razerBleAdapter, dataSize)
        log(tag + "sending data to primary",true )
        OTA.otaLoadDataMore(primary.address, razerBleAdapter, file.data, obLeft, tag)

        log(tag + "calculate crc primary")
        if (!OTA.otaCalculateCrc( primary.address ,razerBleAdapter,file.data)) {
            log(tag + "crc not matching CRC.stopping", true)
            return false
        }

        // Covers the erase, load and CRC steps; fin_time below also includes the flash.
        val up_time_l = System.currentTimeMillis() - start_time

        log(tag + "upload time for primary:" + up_time_l + "ms", true)

        //flash and activate a new FW
        OTA.flash(primary.address, razerBleAdapter)
        val fin_time = System.currentTimeMillis() - start_time
        log(tag + "file flash time:" + fin_time + "ms", true)
        return true
    }




    /**
     * Both overloads write at error level under the same tag.
     */
    private fun log(log: String) {
        android.util.Log.e("amalia_update", log)
    }

    private fun log(log: String, showOnScreen: Boolean) {
                android.util.Log.e("amalia_update", log)
    }
}
