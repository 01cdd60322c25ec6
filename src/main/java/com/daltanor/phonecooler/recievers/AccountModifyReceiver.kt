/*
 * Logs the action of each received broadcast, then logs whether AudioApplication reports the app
 * as being in the foreground or the background.
 */
package com.daltanor.phonecooler.recievers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.daltanor.phonecooler.AudioApplication

class AccountModifyReceiver : BroadcastReceiver() {

    init {
        println("")
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.e("audioshare","modified"+intent.action)

        if (AudioApplication.isAppOnForeGround()) {
            Log.e("audioshare", "app in foreground")
        } else {
            Log.e("audioshare", "app in background")
        }

    }

}
