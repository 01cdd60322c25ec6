/*
 * Holds the live values that the dashboard fragment observes: one MutableLiveData per battery side
 * and one per device setting. When cleared, it hands the last recorded disconnect time to the
 * device manager's cleanup.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.AncSettings
import com.daltanor.phonecooler.model.AutoPauseSettings
import com.daltanor.phonecooler.model.ChromaSettings
import com.daltanor.phonecooler.model.EQSettings
import com.daltanor.phonecooler.model.GamingModeSettings
import com.daltanor.phonecooler.model.TimeoutSettings

class DashboardViewModel : ViewModel() {
    val batteryLeft = MutableLiveData<Int>()
    val batteryRight = MutableLiveData<Int>()
    val eqSettings = MutableLiveData<EQSettings>()
    val timeoutSettings = MutableLiveData<TimeoutSettings>()
    val autoPauseSetting = MutableLiveData<AutoPauseSettings>()
    val chromaSettings = MutableLiveData<ChromaSettings>()

    /**
     * Volatile, so a value written from another thread is visible when onCleared reads it.
     */
    @Volatile
    var lastDisconnect: Long = 0
    val mappingSettings = MutableLiveData<Boolean?>()
    val ancSettings = MutableLiveData<AncSettings>()
    val gamingModeSettings = MutableLiveData<GamingModeSettings>()

    override fun onCleared() {
        super.onCleared()
        Log.e("task viewmodel", "oncleared")
        // Runs when the owning scope is destroyed. It passes lastDisconnect, which is still 0 if
        // nothing ever set it.
        RazerDeviceManager.getInstance().cleanup(lastDisconnect)
    }
}
