/*
 * Supplies a ServiceConnection whose connect and disconnect callbacks both return without using
 * the name or binder.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class ServiceConnectionCallbacks : ServiceConnection {

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }
}
