/*
 * Holds one row of an options list: a Features id, images, title and description, plus switch and
 * special-row flags. The var fields can change after creation.
 */
package com.daltanor.phonecooler.model

import com.daltanor.phonecooler.R

data class OptionItem(
    val id: Features,
    val optionImage: Int,
    val optionTitle: String,
    var optionDescription: String,
    val optionNavImage: Int = R.drawable.ic_chevron_right,
    var isSwitchChecked: Boolean = false,
    val isSwitchEnabled: Boolean = false,
    val isChromaDownLoad: Boolean = false,
    val isThx: Boolean = false,
    var isThxSwitchChecked: Boolean = false,
    var itemId: Int = 0,
    var isBuyFilters: Boolean = false
)
