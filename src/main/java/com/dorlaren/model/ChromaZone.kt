package com.dorlaren.model

import java.io.Serializable

/** A lighting zone of the device with the modes it offers; zoneIndexId identifies it to the host. */
data class ChromaZone(
    val title: String,
    val chromaModeList: ArrayList<ChromaKitMode>,
    val zoneIndexId: Int,
) : Serializable {
    var selectedModeIndex: Int = 0
    var isEnabled: Boolean = true
}
