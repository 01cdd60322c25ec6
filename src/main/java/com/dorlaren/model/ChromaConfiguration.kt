package com.dorlaren.model

import java.io.Serializable

/** Everything the picker edits: the zones, the zone on screen and the shared colour library. */
data class ChromaConfiguration(
    var chromaZoneList: ArrayList<ChromaZone>,
    var selectedZoneIndex: Int,
    var commonLibColorList: ArrayList<Int>,
) : Serializable
