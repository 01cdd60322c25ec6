/*
 * Runs a firmware or voice-prompt update for the first connected audio device. It turns
 * IFirmwareUpdateAdapter callbacks into view calls on the main thread and logs analytics events
 * along the way. initAdapter binds the adapter and makes this presenter its listener. onResume
 * decides between resuming an interrupted transfer through checkIfNeedTransferResume and offering
 * an install, while start() begins a flash. startTransfer swaps in its own listener for the length
 * of a transfer. Work runs in GlobalScope coroutines, so it is not cancelled with the presenter,
 * and the flags below are read and written from several threads.
 */
package com.daltanor.phonecooler.presenters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.OTA
import com.daltanor.phonecooler.ui.dashboard.FirmwareUpdateView
import com.daltanor.phonecooler.ui.dfu.Dfuactivity

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * languageChangeOnly picks the analytics reason strings in start and onSuccess, and start passes
 * it to startFlash.
 */
class FirmwareUpdatePresenter(view: FirmwareUpdateView,  private val languageChangeOnly: Boolean = false) : BasePresenter<FirmwareUpdateView>(view),
    IFirmwareUpdateAdapter.UpdateListener {
    //to prevent re-transfer process after update
    var finishedUpdate: Boolean = false
    //loading is in progress
    var uploading: Boolean = false
    //loading done, even if it is stopped
    var isFinishedUploading: Boolean = false
    /**
     * Filled by onInit and onResume, then sent with progress updates and the start-transfer
     * prompt; it stays empty when fetching the notes fails.
     */
    var lastReleaseNotes: String = ""
    var iFirmwareUpdateAdapter: IFirmwareUpdateAdapter? = null
    var progress: Float = 0F
    /**
     * Holds the last reported whole percentage, so onTotalProgress can drop callbacks that would
     * not change what the view shows.
     */
    var lastProgress = 0
    /**
     * Holds the coroutine that startTransfer launches.
     */
    var transferJob: Job? = null

    var runningUploadTthread: Thread? = null

    /**
     * Used only in onTotalProgress to broadcast on some progress steps and not others.
     */
    var random: Random = Random()

    var delayHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        // Kept in the companion, so it is shared by every presenter instance. start and
        // checkIfNeedTransferResume set it; success, error, low battery and failed reconnection
        // clear it.
        var isRunning = false;
    }

    /**
     * Wraps checkIfNeedTransferResume so the check can be posted to a Handler.
     */
    var restartUpload: Runnable = Runnable {
        checkIfNeedTransferResume()
    }



    /**
     * The two battery levels are ignored; the view only learns that battery is low.
     */
    override fun onBatteryLow(leftBat: Int, rightBat: Int) {
        isRunning = false
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onBatteryLow()
        }
    }

    /**
     * Unlike the other failure callbacks, this one leaves isRunning unchanged.
     */
    override fun onCorrupted() {
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onCorrupted()
        }
    }

    override fun onFailedToRecon() {
        isRunning = false
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onFailedToRecon()
        }
    }


    /**
     * Any exception from resumeConnection is reported to the adapter as a failed reconnection.
     */
    override fun onReconRequest(): Boolean {
        try {
            return RazerDeviceManager.getInstance().resumeConnection()
        } catch (ex: Exception) {
        }
        return false;
    }

    /**
     * Resets the primary device, waits one second, forgets all devices, shows a toast and then
     * ends the process with exit status 1. The toast dereferences the view with !!, so it needs an
     * attached view.
     */
    fun factoryReset() {
        GlobalScope.launch(Dispatchers.IO) {
            RazerDeviceManager.getInstance().primary.factoryReset(RazerDeviceManager.getInstance().adapterByActiveAudioDevice)

            delay(1000)
            RazerDeviceManager.getInstance().forgetDevices()
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    view()!!.context, "factory reset complete. " +
                            "Device forgotten. Closing app", Toast.LENGTH_LONG
                ).show()
            }
            System.exit(1)
        }
    }

    /**
     * Setting finishedUpdate makes later start() calls on this presenter return without flashing
     * again.
     */
    override fun onSuccess() {
        isRunning = false
        finishedUpdate = true
        GlobalScope.launch(Dispatchers.Main) {
            val v = view()
            v?.onFirmwareSuccess()
            //log this event
            try {
                val params = Bundle()
                if (languageChangeOnly) {
                    params.putString("reason", "voice_prompt_updated")

                } else {
                    params.putString("reason", "firmware_installed")
                }

                view()?.context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("firmware_update_success", params)
                }
            } catch (ex: Exception) {
            }

        }

    }

    /**
     * progress runs from 0 to 1. The flags are set before the duplicate check, so they track every
     * callback. For example, 0.423 and then 0.428 both give 42, so the second call returns early
     * and the view is not updated.
     */
    override fun onTotalProgress(progress: Float) {
        isFinishedUploading = progress >= 1
        uploading = !isFinishedUploading
        if (lastProgress != (progress * 100).toInt()) {
            lastProgress = (progress * 100).toInt()
        } else {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onProgress(progress, lastReleaseNotes)
        }

        // On a coin flip, so only about half of the distinct percentage steps send the broadcast.
        if (random.nextBoolean()) {
            //inform others about we are updating firmware
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    // Any failure here, including a detached view, is swallowed.
                    view()!!.context.sendBroadcast(Intent("com.daltanor.audio.updating"))
                    Log.e("broadcast_update", "send broadcast");
                } catch (ex: java.lang.Exception) {


                }
            }

        }
    }

    override fun showStartTransfer() {
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onShowStartTransfer(lastReleaseNotes)
        }
    }

    override fun onError(exception: java.lang.Exception?) {
        isRunning = false
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onfirmwareUpdateError()
            try {
                val params = Bundle()

                // The reason may be null when the exception or its message is null.
                params.putString("reason", exception?.message)

                view()?.context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("firmware_update_error", params)
                }
            } catch (ex: Exception) {
            }
        }

    }

    /**
     * Shows the same error screen as onError but leaves isRunning set.
     */
    override fun onSignalLow() {
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onfirmwareUpdateError()
        }
    }

    /**
     * Only the first audio device's adapter is used. With no devices, any adapter already stored
     * is kept as it is.
     */
    fun initAdapter() {
        if (RazerDeviceManager.getInstance().audioDevices.isEmpty()) {
            return;
        }
        iFirmwareUpdateAdapter =
            RazerDeviceManager.getInstance().audioDevices
                .first().firmwareUpdateAdapter
        iFirmwareUpdateAdapter?.setListener(this)
    }

    /**
     * If anything fails, such as a null adapter or view, lastReleaseNotes stays empty. The notes
     * are only shown when the view is not in language-change mode.
     */
    override fun onInit(bundle: Intent?) {
        super.onInit(bundle)
        initAdapter();
        println()

        lastReleaseNotes = ""
        try {
            lastReleaseNotes = iFirmwareUpdateAdapter!!.getReleaseNotes(view()!!.context)

            if (!view()!!.isLanguageChange) {
                view()?.onReleaseNotes(lastReleaseNotes)
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * Disposes the adapter, but coroutines already launched in GlobalScope keep running.
     */
    override fun onDestroy() {
        iFirmwareUpdateAdapter?.dispose()
        super.onDestroy()
    }


    fun changeLanguage(contex:Context,lang: String) {
        if (iFirmwareUpdateAdapter == null) {
            return
        }

        // Loads the chosen language on a background dispatcher. The nested main-thread launch then
        // opens Dfuactivity in language-change mode and notifies the view.
        GlobalScope.launch(Dispatchers.Default) {
            iFirmwareUpdateAdapter?.loadToMemory(context,lang)


            GlobalScope.launch(Dispatchers.Main) {
               val i = Intent(contex, Dfuactivity::class.java)
                    i.putExtra("languageChange",true)
                    contex.startActivity(i)

                view()?.languageChangeRedirected()

                try {
                    val params = Bundle()
                    params.putString("language", lang)
                    view()?.context?.let {
                        FirebaseAnalytics.getInstance(it)
                            .logEvent("change_language", params)
                    }
                } catch (ex: Exception) {
                }

            }
        }

    }

    /**
     * hasInterrupted is true when resuming, so the view keeps its current progress instead of
     * resetting to 0.
     */
    fun startTransfer(hasInterrupted: Boolean = false) {
        uploading = true
        if (!hasInterrupted) {
            GlobalScope.launch(Dispatchers.Main) {
                view()?.onProgress(0f, lastReleaseNotes)
            }
        }


        transferJob = GlobalScope.launch(Dispatchers.IO) {
            // Waits 500 ms before replacing the listener and starting the transfer.
            delay(500)
            // For the rest of this transfer, this listener replaces the presenter. The presenter's
            // percentage filter, broadcasts and success analytics therefore do not run.
            iFirmwareUpdateAdapter?.setListener(object : IFirmwareUpdateAdapter.UpdateListener {
                override fun onCorrupted() {
                    iFirmwareUpdateAdapter?.setListener(null)
                }

                // Reports every callback without the whole-percent filter and keeps isRunning true
                // while below 1.
                override fun onTotalProgress(progress: Float) {
                    isFinishedUploading = progress >= 1
                    isRunning = progress < 1
                    GlobalScope.launch(Dispatchers.Main) {
                        view()?.onProgress(progress, lastReleaseNotes)
                    }
                }

                override fun onSignalLow() {
                }

                override fun onSuccess() {
                    uploading = false
                    isRunning = false
                }

                override fun onReconRequest(): Boolean {
                    return false
                }

                override fun showStartTransfer() {
                    GlobalScope.launch(Dispatchers.Main) {
                        view()?.onShowStartTransfer("")

                    }
                }

                // Clears uploading, then hands the error to the presenter for the error screen and
                // analytics.
                override fun onError(exception: java.lang.Exception?) {
                    uploading = false
                    this@FirmwareUpdatePresenter.onError(exception)
                }

                override fun onFailedToRecon() {
                }

                override fun onBatteryLow(leftBat: Int, rightBat: Int) {
                }
            })
            try {
                iFirmwareUpdateAdapter?.startTransfer(
                    view()?.context,
                    RazerDeviceManager.getInstance().adapterByActiveAudioDevice,
                    RazerDeviceManager.getInstance().audioDevices

                )
            } catch (ex: Exception) {
                // Detaches the listener so no callbacks arrive after the failure, then reports the
                // error.
                iFirmwareUpdateAdapter?.setListener(null)
                uploading = false
                onError(ex)
            }

        }
    }

    fun checkIfNeedTransferResume() {
        // While a transfer is marked as uploading, no second resume check or transfer is started.
        // The flag is cleared once progress reaches 1, or when the transfer ends or fails.
        if (uploading) {
            return
        }
        isRunning = true

        // On IO, asks the adapter whether an interrupted transfer exists for the active device and
        // the device list.
        GlobalScope.launch(Dispatchers.IO) {
            val macs = RazerDeviceManager.getInstance().adapterByActiveAudioDevice
            val needsResume: Boolean? = iFirmwareUpdateAdapter?.hasInterruptedTransfer(
                view()?.context,
                macs, RazerDeviceManager.getInstance().audioDevices
            )

            if (needsResume!!) {
                // Resumes the transfer without resetting the displayed progress.
                startTransfer(true)
            } else {
                // If fetching fails, the start-transfer prompt is shown with empty release notes.
                var releaseNotes = ""
                try {
                    releaseNotes = iFirmwareUpdateAdapter!!.getReleaseNotes(view()!!.context)
                } catch (ex: java.lang.Exception) {

                }


                GlobalScope.launch(Dispatchers.Main) {
                    view()?.onShowStartTransfer(releaseNotes)
                }
            }
        }
    }

    /**
     * Requires a bound adapter and no finished update on this instance.
     */
    fun start() {
        if (iFirmwareUpdateAdapter == null) {
            return
        }
        if (finishedUpdate) {
            Log.e("debug", "already finished transfer");
            return//if already performed firmwar eupdate them skip
        }
        isRunning = true

        GlobalScope.launch(Dispatchers.Main) {
            view()?.onFirmwareUpdateStart()

            try {
                val params = Bundle()
                if (languageChangeOnly) {
                    params.putString("reason", "installing_voice_prompt")

                } else {
                    params.putString("reason", "installing_firmware")
                }

                view()?.context?.let {
                    FirebaseAnalytics.getInstance(it)
                        .logEvent("show_firmware_update", params)
                }
            } catch (ex: Exception) {
            }

        }
        // The Unconfined dispatcher runs startFlash on the calling thread until its first
        // suspension.
        GlobalScope.launch(Dispatchers.Unconfined) {
            val macs = RazerDeviceManager.getInstance().adapterByActiveAudioDevice
            iFirmwareUpdateAdapter?.startFlash(view()?.context,
                macs, RazerDeviceManager.getInstance().audioDevices,languageChangeOnly);
        }
    }

    /**
     * Reads the first device's adapter directly, so first() throws NoSuchElementException when
     * there are no audio devices.
     */
    fun isBlockingType(): Boolean {
        val adapters =
            RazerDeviceManager.getInstance().audioDevices
                .first().firmwareUpdateAdapter;
        return adapters.isBlocking
    }

    /**
     * Returns an empty string when there is no device, no view, or any other failure.
     */
    fun getFirmwareInMemory(): String {
        try {
            val adapters =
                RazerDeviceManager.getInstance().audioDevices
                    .first().firmwareUpdateAdapter;
            return adapters.getLoadedVersion(view()?.context)
        } catch (ex: Exception) {
        }
        return ""
    }

    /**
     * Returns early if no adapter is bound, the view declines the check, or an OTA happened
     * recently.
     */
    override fun onResume() {
        super.onResume()

        initAdapter();

        if (iFirmwareUpdateAdapter == null) {
            return
        }
        if (!view()!!.checkOnResume()) return
        if (OTA.isRecentOta()) {
            return;
        }
        GlobalScope.launch(singleThreadExectuor.asCoroutineDispatcher()) {
            try {
                // Checked again because a recent OTA may have been recorded before this coroutine
                // runs.
                if (OTA.isRecentOta()) {
                    return@launch
                }
                
                
                delay(100)
                // update firmware information
                RazerDeviceManager.getInstance().primary.updateFirmwareVersion(
                    RazerDeviceManager.getInstance().adapterByActiveAudioDevice
                )
                val needsUpdate =
                    RazerDeviceManager.getInstance().primary.needFirmwareUpdate(view()!!.context)

                lastReleaseNotes = ""
                try {
                    lastReleaseNotes = iFirmwareUpdateAdapter!!.getReleaseNotes(view()!!.context)

                } catch (ex: java.lang.Exception) {

                }
                if (!needsUpdate) {
                    GlobalScope.launch(Dispatchers.Main) {
                        view()?.noFirmwareUpdate()
                    }
                    // notify no update needed
                    return@launch
                }
                val macs = RazerDeviceManager.getInstance().adapterByActiveAudioDevice

                isFinishedUploading = iFirmwareUpdateAdapter!!.isFinishedUpload(
                    view()?.context, macs, RazerDeviceManager.getInstance().audioDevices
                );
                // A finished upload, or a blocking adapter, goes on after 500 ms to the
                // ready-to-install screen. Otherwise the resume check decides between resuming and
                // prompting, and this coroutine stops.
                if (isFinishedUploading || isBlockingType()) {
                    delay(500);
                } else {
                    checkIfNeedTransferResume()
                    return@launch
                }

                //need an update then show update UI

            } catch (ex: Exception) {
                // Any failure in these steps ends the check without telling the view.
                return@launch
            }
            try {
                // Read again because this step runs outside the try above, and a failure here only
                // skips the screen.
                val blocking = isBlockingType()
                GlobalScope.launch(Dispatchers.Main) {
                    view()?.onFirmwareReadyToInstall(blocking, lastReleaseNotes)
                }
            } catch (ex: Exception) {

            }

        }

    }

}
