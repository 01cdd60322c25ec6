package com.dorlaren.model.properties

import java.io.Serializable

/** One wave colour pattern, shown as a gradient of its colours. */
data class ColorPattern(val colors: ArrayList<Int>) : Serializable
