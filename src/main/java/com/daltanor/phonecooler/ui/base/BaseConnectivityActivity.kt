/*
 * Base activity that holds the connected-device list and decides when to show the in-app review
 * prompt. On creation it loads the default shared preferences and, if the launching intent has a
 * "data" extra, the device list. Subclasses call launchIncrement and useFeature to raise counters,
 * and firmwareUpdateSuccess to clear the asked flag. checkIfCanAskForRating reads those values and
 * starts the Play review flow only when every gate passes; completion of that flow records
 * beenAsked and lastAsked. reconnect hands a device list to ReconnectActivity, taking the
 * manager's audio devices when the intent brought none.
 */
package com.daltanor.phonecooler.ui.base

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.scan_connect_pair.ReconnectActivity

public abstract class BaseConnectivityActivity : SharedResourceBaseActivity() {
    /**
     * Assigned only when the intent carries "data"; reconnect checks isInitialized first, because
     * reading an unset lateinit throws.
     */
    lateinit var devices: ArrayList<BluetoothDevice>
    /**
     * Set in onCreate, so none of the counter or rating methods may run before it.
     */
    lateinit var sharedPref: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this)
        // The !! throws if the extra exists but reads back as null.
        if (intent.hasExtra("data")) devices = intent.getParcelableArrayListExtra<BluetoothDevice>("data")!!
    }

    /**
     * Clearing beenAsked lets the prompt return, but the 24-hour lastAsked gap still applies.
     */
    fun firmwareUpdateSuccess() { sharedPref.edit().putBoolean("beenAsked", false).commit() }
    /**
     * Read, add one and write back; commit writes synchronously, so the next read sees the new
     * count.
     */
    fun useFeature() { sharedPref.edit().putInt("featureUseCount", sharedPref.getInt("featureUseCount", 0).plus(1)).commit() }
    fun launchIncrement() { sharedPref.edit().putInt("launchCount", sharedPref.getInt("launchCount", 0).plus(1)).commit() }
    /**
     * True only when beenAsked is false and more than 86400000 ms (24 hours) have passed since
     * lastAsked; a missing lastAsked reads as 0, so the time gate passes at once.
     */
    private fun  neverBeenAskedRecentlyOrRecentFirmwareUpdate() = (! sharedPref.getBoolean("beenAsked", false)) && System.currentTimeMillis() - sharedPref.getLong("lastAsked", 0) > 86400000L

    fun checkIfCanAskForRating() {
        val featureUseCount = sharedPref.getInt("featureUseCount", 0);
        val launchCount = sharedPref.getInt("launchCount", 0)
        if(sharedPref.getBoolean("hasRated",false))return
        // Both counters must be at least 2; for example 3 feature uses and 1 launch still returns
        // here.
        if(! (featureUseCount > 1 && launchCount > 1) ) return
        if(!neverBeenAskedRecentlyOrRecentFirmwareUpdate() )return
      if(!RazerDeviceManager.getInstance().isConnected())return
        try {
            val reviewManager = ReviewManagerFactory.create(this);
            val reviewFlow = reviewManager.requestReviewFlow()
            reviewFlow.addOnCompleteListener {request->
                try {
                    if (request.isSuccessful) {
                        Log.e("review_audio", "request.isSuccessful");
                        // We got the ReviewInfo object
                        val reviewInfo = request.result
                        // A null result returns without recording anything, so a later call can
                        // try again.
                        reviewInfo ?: return@addOnCompleteListener

                        val flow = reviewManager.launchReviewFlow(this, reviewInfo!!)
                        flow.addOnSuccessListener {
                            Log.e("review_audio", "flow.OnSuccessListener");
                        }
                        // The flags are written on completion whether the flow succeeded or
                        // failed, so either outcome blocks asking again for 24 hours.
                        flow.addOnCompleteListener {
                            Log.e("review_audio", "flow.addOnCompleteListener:beenAsked true");
                            sharedPref.edit().putBoolean("beenAsked", true).commit()
                            sharedPref.edit().putLong("lastAsked", System.currentTimeMillis()).commit()
                        }
                        flow.addOnFailureListener{


                            Log.e("review_audio", "flow.OnFailureListener"+it);
                            try {
                                Log.e("review_audio", "flow.OnFailureListener"+it);

                            } catch (e: Exception) {

                            }
                           println()
                        }
                        println("")
                    } else {
                        println("")

                        Log.e("review_audio", "request.notsuccessful");
                    }
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {

        }
    }

    protected open fun reconnect() {
        Log.e("RazerAudioActivityLifeCycle", "recon called by" + localClassName + " killed:" + killed)
        // killed comes from a superclass; while it is true the activity neither finishes nor opens
        // ReconnectActivity.
        if (killed) {
            Log.e("RazerAudioActivityLifeCycle", "ignoring recon")
            return

        }
        this.finish()
        val intent = Intent(this, ReconnectActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the current task, so ReconnectActivity becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromDisconnect", true)
        // Without devices from the intent, the list is copied from the manager; if that throws,
        // devices stays unset and the putParcelableArrayListExtra call below reads an
        // uninitialized lateinit.
        if (!this::devices.isInitialized) {
            try {
                devices = java.util.ArrayList(RazerDeviceManager.getInstance().audioDevices);
            } catch (e: Exception) {
            }
        }
        intent.putParcelableArrayListExtra("data", devices
        )
        startActivity(intent)
        finish()
    }
}
