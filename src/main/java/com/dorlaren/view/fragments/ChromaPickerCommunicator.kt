package com.dorlaren.view.fragments

import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty

/** Implemented by the activity that hosts ChromaPickerFragment. */
interface ChromaPickerCommunicator {
    fun onEffectApply(chromadata: ChromaKitMode, zoneIdIndex: Int)
    fun onClose(allChromaData: ChromaConfiguration)
    fun setNotification(notification: ChromaNotificationProperty?)
    fun isForNotification(): Boolean
}
