/*
 * Data for one checkable option. rightIcon defaults to a green tick and isSelected to false, both
 * are mutable, and the class is Serializable.
 */
package com.daltanor.commonuicomponent.custom

import com.daltanor.commonuicomponents.R
import java.io.Serializable

data class CheckableOptionData(
    val id: Int,
    val leftIcon: Int?,
    val optionTitle: String,
    val optionSubTitle: String,
    var rightIcon: Int = R.drawable.ui_ic_green_tick,
    var isSelected: Boolean = false
) : Serializable
