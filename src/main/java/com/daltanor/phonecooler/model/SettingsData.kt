/*
 * Holds one settings row: a title, optional styled description and subtitle, a navigation icon
 * resource, switch state and enabled flag, and optional button text and tint.
 */
package com.daltanor.phonecooler.model

import android.text.SpannableString
import com.daltanor.phonecooler.R

data class SettingsData(
    val id:Int,
    val settingsTitle: String,
    val settingsDescription: SpannableString? = null,
    val settingsSubTitle: SpannableString? = null,
    val settingsNavImage: Int = R.drawable.ic_chevron_right,
    var isSwitchChecked:Boolean = false,
    val isSwitchEnabled:Boolean = false,
    val showButton: Boolean = false,
    val buttonText: String = "",
    val buttonTint: Int = -1
)
