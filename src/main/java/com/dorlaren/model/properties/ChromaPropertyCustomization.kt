package com.dorlaren.model.properties

import java.io.Serializable

/**
 * Model class for color propertyModes Customization
 *
 * var selectedName: String -> selected option name
 * var iconDrawable: Int -> option icon drawable resource
 *
 */
data class ChromaPropertyCustomization(
    val id: Int,
    var selectedName: String = "",
    var iconDrawable: Int = 0,
) : Serializable
