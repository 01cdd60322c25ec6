/*
 * Holds the scan/connect state as an Int LiveData (0 stopped, 1 started, 2 onboarding, -1
 * timeout), and prevScanValue mirrors the last value set. Start and stop are ignored while
 * isOnPause is true; timeout and onboarding are not.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ViewModelScanningConnecting : ViewModel() {
    fun showOnBoarding() {
        // Setting the value twice may deliver 2 to observers twice.
        scanningState.value = 2
        prevScanValue = 2
        scanningState.value = 2
    }

    var isOnPause: Boolean = false
    fun scanningConnectingStopped() {
        if (!isOnPause) {
            scanningState.value = 0
            prevScanValue = 0
            scanningState.value = 0
        }
    }
    fun scanningConnectingStarted() {
        if (!isOnPause) {
            scanningState.value = 1
            prevScanValue = 1
        }
    }

    fun scanningConnectionTimeout() {
        scanningState.value = -1
        prevScanValue = -1
    }

    /**
     * LiveData.value may only be set on the main thread, so every method here must be called
     * there.
     */
    val scanningState = MutableLiveData<Int>()
    var prevScanValue: Int = 0;

    init {
        scanningState.value = prevScanValue
    }

}
