package com.dorlaren.model.properties

import java.io.Serializable

/** The colour patterns a wave mode offers and the one picked. */
data class WavePatterns(
    val patterns: ArrayList<ColorPattern>,
    var selectedPattern: ColorPattern? = null,
) : Serializable
