/*
 * Runs an over-the-air firmware update for a primary and a secondary Bluetooth device through a
 * RazerBleAdapter, and reports results to an optional TotalProgress listener. preChecks reads
 * battery and signal levels and warns the listener when they are too low. startUpdate launches a
 * coroutine that picks the firmware pairs to send, checks battery, enters OTA mode, sends each
 * pair through otaSendFile, reboots, then checks up to three times that both devices have
 * reconnected. otaSendFile erases, loads and CRC-checks one image per device, then flashes the
 * primary. cancel works only after startUpdate has assigned updateJob.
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AmeliaFlasher(
  val razerBleAdapter: RazerBleAdapter,
  val files: Array<Array<FirmwareFile>>,
  val primary: BluetoothDevice,
  val secondary: BluetoothDevice,
  private var listener: TotalProgress?
) {
  /**
   * Minimum battery per side, used in both preChecks and startUpdate; a reading of 49 fails, 50
   * passes.
   */
  val MIN_ACCEPTABLE_BATTERY = 50
  /**
   * RSSI must be strictly above this value, so a reading of -70 itself fails.
   */
  val MIN_ACCEPTABLE_RSSI = -70

  private fun sendObserversOverallUpdatePercentage(perc: Float) {
    listener?.onTotalProgress(perc)
  }

  /**
   * Assigned only in startUpdate; calling cancel before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var updateJob: Job

  fun cancel() {
    updateJob.cancel("wer")
  }

  /**
   * Returns at once; results arrive only through listener callbacks, and passing both checks
   * triggers no callback at all.
   */
  fun preChecks() {
    GlobalScope.launch(Dispatchers.IO) {
      try {
        val dta = Battery.getBatteryLevels(primary.address, razerBleAdapter)
        if (dta.leftBattery < MIN_ACCEPTABLE_BATTERY || dta.rightBattery < MIN_ACCEPTABLE_BATTERY) {
          log("battery low. doesnt not meet the requirements", true)
          withContext(Dispatchers.Main) {
            listener?.onBatteryLow(dta.leftBattery, dta.rightBattery)
          }
        } else {
          val rssidta = RSSI.getRssi(primary.address, razerBleAdapter)
          // Entries 0 and 1 must beat the threshold, and entries 2 and 3 too when the list is
          // longer than two; [-60, -65] passes, [-60, -65, -80, -50] fails on -80.
          if (rssidta[0] > MIN_ACCEPTABLE_RSSI
            && rssidta[1] > MIN_ACCEPTABLE_RSSI
            && ((rssidta.size > 2 && rssidta[2] > MIN_ACCEPTABLE_RSSI
                && rssidta[3] > MIN_ACCEPTABLE_RSSI) || rssidta.size <= 2)
          ) {
            return@launch
          }
          log("RSSI low. doesnt not meet the requirements", true)
          withContext(Dispatchers.Main) {
            listener?.onSignalLow()
          }
        }
      } catch (e: Exception) {
        // onError runs on the IO thread here, while the low-battery and low-signal callbacks above
        // are switched to Main.
        if (listener != null) {
          listener?.onError(e)
        }
      }
    }
  }

  fun startUpdate(languageChange: Boolean) {

    OTA.lastOtaCommand = System.currentTimeMillis()
    updateJob = GlobalScope.launch(Dispatchers.IO) {
      try {
        OTA.lastOtaCommand = System.currentTimeMillis()

        val filesCutDown = files
        val firmwarePreVersionsTime = System.currentTimeMillis()

        sendObserversOverallUpdatePercentage(0f)

        val newfirmwareSafeL: ArrayList<Array<FirmwareFile>> = ArrayList()

        var overallFileSize: Int = 0

        // Each entry holds two images; entry [0] supplies type and version, and fileI also picks
        // primary's padded version. With languageChange false every pair is selected whatever its
        // version; with it true only pairs whose first file has type AD are selected.
        for (fileI in filesCutDown.indices) {
          var version: String = filesCutDown[fileI][0].version
          log(filesCutDown[fileI][0].toString())
          // a language change only updates the AD firmware, otherwise everything is updated
          if (!languageChange || filesCutDown[fileI][0].type === Firmware.TYPE.AD
            || !languageChange && version != primary.getFirmwareVersionPadded(fileI)
          ) {
            log(
              "update required "
                  + filesCutDown[fileI][0].type.name + " head:" + primary.getFirmwareVersionPadded(
                fileI
              ) + " vs file:" + filesCutDown[fileI][0].version
            )

            newfirmwareSafeL.add(filesCutDown[fileI])

            // Both images of a pair count, because otaSendFile sends one to each device; with
            // pairs of 100000 and 80000 bytes the total is 180000, and progress reaches 1 once
            // reported updates add up to that.
            overallFileSize += filesCutDown[fileI][0].data.size
            overallFileSize += filesCutDown[fileI][1].data.size
          } else {
            log(
              "update not required "
                  + filesCutDown[fileI][0].type.name + " head:" + primary.getFirmwareVersionPadded(
                fileI
              ) + " vs file:" + filesCutDown[fileI][0].version
            )
          }
          log("\n\n\\")
        }

        var total = 0f

        val fileProgress: OTA.FileTransferProgressListener =
          object : OTA.FileTransferProgressListener {
            override fun onProgress(updateSize: Long) {
              // total is updated on the caller's thread while the percentage is posted to Main
              // through a child of the update coroutine.
              total += updateSize.toFloat()
              this@launch.launch(Dispatchers.Main) {
                sendObserversOverallUpdatePercentage(total / overallFileSize)
              }
            }

            override fun onFileTransferCompleted(size: Long) {

            }
          }

        sendObserversOverallUpdatePercentage(0f)

        // An empty selection only logs; the flow still enters OTA mode and reboots with no files
        // sent.
        if (newfirmwareSafeL.isEmpty()) {
          log("no update required but will overwrite anyway(for testing)", true)
        }

        primary.updateThermometer(razerBleAdapter)
        secondary.updateThermometer(razerBleAdapter)

        // The battery check reads primary.battery and secondary.battery after the two
        // updateThermometer calls, and onBatteryLow is called on the IO thread here.
        if ((primary.battery < MIN_ACCEPTABLE_BATTERY ||
              secondary.battery < MIN_ACCEPTABLE_BATTERY)) {
          log("battery low. doesnt not meet the requirements", true)

          listener?.onBatteryLow(primary.battery, secondary.battery)
          return@launch

        }

        Thread.sleep(1000)

        sendObserversOverallUpdatePercentage(0f)

        log("entering ota mode...", true)

        // If OTA mode cannot be entered, nothing is erased or sent.
        if (!OTA.enterOta(primary.address, razerBleAdapter)) {
          log("failed to enter ota mode. stopping here")
          listener?.onError(exception = Exception("failed to enter ota mode"))
          return@launch
        }
        sendObserversOverallUpdatePercentage(0f)
        // Pairs go in selection order; an erase or CRC failure in otaSendFile returns false, which
        // is reported as "CRC Failure" and stops before later pairs and before the reboot.
        for (filesX in newfirmwareSafeL) {
          if (!otaSendFile(filesX, fileProgress)) {
            listener?.onError(exception = Exception("CRC Failure"))
            return@launch
          }

          val sz1 = filesX[0].data.size
          val sz2 = filesX[1].data.size
        }

        log("total bytes transfered:" + 0.0, true)
        log("reboot", true)
        log(
          "total update time:" + (System.currentTimeMillis() - firmwarePreVersionsTime) + "ms",
          true
        )

        OTA.reboot(primary.address, razerBleAdapter)

        log("sleeping for 23sec")

        // 10000 ms, plus 2000 when Build.MODEL equals "VOG-L29", giving 12000 there; dividing by 1
        // leaves the value unchanged.
        val bootUpTime = (10000 + (if (Build.MODEL == "VOG-L29") 2000 else 0)) / 1

        // Progress reaches 1 before reconnection is confirmed.
        sendObserversOverallUpdatePercentage(1f)
        razerBleAdapter.closeConnections()
        delay(bootUpTime.toLong())
          // The value reconRequest returns is ignored; with no listener set, !! throws, and the
          // catch below only prints the trace because onError is called null-safely.
          listener!!.reconRequest()
          // Reconnection is checked three times: 10 s after the first reconRequest, then 2 s after
          // each of two more; the first check where both devices are connected ends in onSuccess,
          // otherwise onFailedToRecon is called.
          delay(10000)
          var leftConnected = razerBleAdapter.isConnected(primary.address)
          var right1Connected = razerBleAdapter.isConnected(secondary.address)
          Log.e("reconupdated", "leftConnected$leftConnected righCOnnected$right1Connected")
          if (leftConnected && right1Connected) {
            listener?.onSuccess()
            return@launch
          } else {
            listener!!.reconRequest()
            delay(2000)
            leftConnected = razerBleAdapter.isConnected(primary.address)
            right1Connected = razerBleAdapter.isConnected(secondary.address)
            Log.e(
              "reconupdated",
              "leftConnected$leftConnected righCOnnected$right1Connected"
            )
            if (leftConnected && right1Connected) {
              listener?.onSuccess()
              return@launch
            } else {
              listener!!.reconRequest()
              delay(2000)
              leftConnected = razerBleAdapter.isConnected(primary.address)
              right1Connected =
                razerBleAdapter.isConnected(secondary.address)
              Log.e(
                "reconupdated",
                "leftConnected$leftConnected righCOnnected$right1Connected"
              )
              if (leftConnected && right1Connected) {
                listener?.onSuccess()
                return@launch
              } else {
                listener?.onFailedToRecon()
                return@launch
              }
            }
          }


      } catch (e: Exception) {
        // Timeouts and interruptions thrown by otaSendFile end here as well.
        e.printStackTrace()
        listener?.onError(e)
      }

    }
  }

  /**
   * Sends one image to each device in a fixed order: erase, set load size, load data, check CRC,
   * first for the primary and then for the secondary. It returns false as soon as an erase or CRC
   * check fails, so nothing is flashed unless both images pass. Results of setLoadInformation,
   * otaLoadDataMore and flash are not checked.
   */
  @Throws(BleDeviceTimeoutException::class, InterruptedException::class)
  private fun otaSendFile(
    file: Array<FirmwareFile>,
    fileProgress: OTA.FileTransferProgressListener
  ): Boolean {

    val pstfix = "${file[0].type.name} "
    val nsideLeft = if (primary.isLeft) 1 else 0;
    val mainS = System.currentTimeMillis()
    log(pstfix + "updating:" + file[0].type.name)

    log(pstfix + "erasing primary load region")
    if (!OTA.eraseRegion(primary.address, razerBleAdapter)) {
      log("${pstfix}failed to erase OTA primary. stopping here", true)
      return false
    }

    // nsideLeft is 1 when the primary is left, so the primary gets file[0] and the secondary
    // file[1]; when the primary is right the primary gets file[1] and the secondary file[0].
    val dataPrimarySize = file[1 xor nsideLeft].data.size

    OTA.setLoadInformation(primary.address, razerBleAdapter, dataPrimarySize)

    log(pstfix + "sending data to primary", true)
    OTA.otaLoadDataMore(
      primary.address,
      razerBleAdapter,
      file[1 xor nsideLeft].data,
      fileProgress,
      pstfix
    )

    log(pstfix + "calculate crc primary")
    val crcOK = OTA.otaCalculateCrc(primary.address, razerBleAdapter, file[1 xor nsideLeft].data)

    if (!crcOK) {
      log("${pstfix}crc not matching CRC.stopping", true)
      return false
    }
    log(pstfix + "upload time for primary:" + (System.currentTimeMillis() - mainS) + "ms", true)
    val s = System.currentTimeMillis()
    log("${pstfix}erasing secondary load region", true)
    if (!OTA.eraseRegion(secondary.address, razerBleAdapter)) {
      log("${pstfix}failed to erase OTA secondary. stopping here", true)
      return false
    }


    OTA.setLoadInformation(secondary.address, razerBleAdapter, file[nsideLeft].data.size)

    log(pstfix + "sending data to secondary", true)
    OTA.otaLoadDataMore(
      secondary.address,
      razerBleAdapter,
      file[nsideLeft].data,
      fileProgress,
      pstfix
    )


    val crcOK2 = OTA.otaCalculateCrc(secondary.address, razerBleAdapter, file[nsideLeft].data)
    if (!crcOK2) {
      log("${pstfix}crc not matching CRC.stopping", true)
      return false
    }

    log(pstfix + "upload time for secondary:" + (System.currentTimeMillis() - s) + "ms")

    log(pstfix + "flash primary", true)
    // Only the primary receives the flash command, and true is returned whatever it does.
    OTA.flash(primary.address, razerBleAdapter)




    log(pstfix + "file flash time:" + (System.currentTimeMillis() - mainS) + "ms", true)

    return true
  }

  /**
   * Callbacks may run on Main or on the IO thread depending on the call site.
   */
  interface TotalProgress {
     fun onSuccess()
    fun onFailedToRecon()
    fun reconRequest():Boolean
     fun onTotalProgress(percentage: Float)
     fun onError(exception: Exception)
     fun onBatteryLow(leftBat: Int, rightBat: Int)
     fun onSignalLow()
  }

  private fun log(log: String) {
    Log.e("amalia_update", log)
  }

  /**
   * The important flag is ignored; both overloads log the same way at error level.
   */
  private fun log(log: String, important: Boolean) {
    Log.e("amalia_update", log)
  }
}
