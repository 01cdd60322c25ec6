package com.dorlaren.model.properties

import java.io.Serializable

/**
 * Model class for ChromaProperty modes
 *
 * val id: ChromaProperty ID of the mode
 * var modeName: String Name of the mode (it can be changed)
 * var value: Int current value of the mode
 * var maxValue: Int Max value
 * var colors: ArrayList<Int>?,  list of colors
 * var tempCustomization: ArrayList<ChromaPropertyCustomization>?
 * var customizableValues: the options offered; they fill tempCustomization when it is not given
 */
data class ChromaModeProperty(
    val id: ChromaProperty,
    var modeName: String,
    var value: Int = 0,
    var maxValue: Int = 255,
    var colors: ArrayList<Int>? = null,
    var tempCustomization: ArrayList<ChromaPropertyCustomization>? = null,
    var customizableValues: ArrayList<ChromaPropertyCustomization>? = null,
) : Serializable {
    init {
        if (tempCustomization == null) tempCustomization = customizableValues
    }
}
