package com.dorlaren.model

import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.model.properties.WavePatterns
import java.io.Serializable

/**
 * One lighting mode of a zone as the picker shows it. colors and intensities are paired by index;
 * className is matched against the simple class name of the device's current effect.
 */
data class ChromaKitMode(
    var chromaEnabled: Boolean,
    val modeId: Int,
    var chromaName: String,
    val icDashboard: Int,
    val icNormalState: Int,
    val icSelectedState: Int,
    val colors: ArrayList<Int>,
    val intensities: ArrayList<Int>,
    val modeProperties: ArrayList<ChromaModeProperty>,
    var isUserColorModeActivated: Boolean,
    var notificationData: ChromaNotificationProperty,
    var propertyLevel: ChromaPropertyLevels,
    val hasFirmwareColor: Boolean,
    val hasUserSelection: Boolean,
    val className: String,
) : Serializable {
    var isSecondColorIsMuted: Boolean = false
    var selectedColorPosition: Int = 0
    var notificationEnabled: Boolean = false
    var supportedWavePatterns: WavePatterns? = null
    val classNameToMatch: String get() = className
}
