/*
 * Exposes the earbud pairing check and connection resume of the RazerDeviceManager singleton to
 * the UI, along with a connectedLiveData flag that observers can watch.
 */
package com.daltanor.phonecooler.model.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltanor.phonecooler.manager.RazerDeviceManager

class ViewModelConnectivity: ViewModel() {

    var connectedLiveData = MutableLiveData<Boolean>()

    fun hasPairedEarbuds() = RazerDeviceManager.getInstance().hasPairedEarbuds()

    @Throws(InterruptedException::class)
    fun resumeConnection(): Boolean {
        return RazerDeviceManager.getInstance().resumeConnection()
    }

}
