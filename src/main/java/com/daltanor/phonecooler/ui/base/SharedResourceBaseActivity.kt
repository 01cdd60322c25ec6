/*
 * Base activity that checks for an unsaved shared audio device on every resume through
 * AudioSharedDeviceUtil. Subclasses pick the mode by overriding
 * sychronizedCheckForUnsavedSharedDevice: when it is true, the check runs on the main thread, and
 * if the manager then has no active audio devices the app restarts at SplashActivity; otherwise
 * the check runs in a background coroutine and nothing else happens.
 */
package com.daltanor.phonecooler.ui.base

import android.content.Intent
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.ui.splash.SplashActivity
import com.daltanor.phonecooler.utils.AudioSharedDeviceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class SharedResourceBaseActivity : SkinnableBaseActivity() {
    fun checkAndSaveUnsavedSharedResource() {
        AudioSharedDeviceUtil.checkForSharedResource(this,true)
    }

    override fun onResume() {
        super.onResume()
        if(sychronizedCheckForUnsavedSharedDevice()){
            checkAndSaveUnsavedSharedResource()
            if (RazerDeviceManager.getInstance().activeAudioDevices.isEmpty()
                && !javaClass.name.equals("javaClass")
            ) {
                // No active audio device remains, so the manager is prepared for a new device and
                // the task is replaced by SplashActivity.
                RazerDeviceManager.getInstance().prepareForAddingNewDevice()
                val intent = Intent(this, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
                return
            }
        }
        else
            GlobalScope.launch(Dispatchers.Default) {    // Launches an async coroutine
                // GlobalScope is not tied to this activity's lifecycle, so this check can still be
                // running after the activity is gone.
                checkAndSaveUnsavedSharedResource()
            }

    }
    /**
     * False by default, which selects the background path.
     */
    open fun sychronizedCheckForUnsavedSharedDevice() = false

}
