package com.daltanor.commonuicomponent.model

/**
 * One row of DeviceListView: a section title (isTitle) or a device row, active or not. Null texts
 * read as "".
 */
class SettingsDeviceData(
    deviceName: String?,
    deviceDescription: String?,
    val device: Any?,
    title: String?,
    val isTitle: Boolean,
    val isActive: Boolean,
    val rightIcon: Int,
    forgotText: String?,
    connectText: String?
) {
    val deviceName: String = deviceName ?: ""
    val deviceDescription: String = deviceDescription ?: ""
    val title: String = title ?: ""
    val forgotText: String = forgotText ?: ""
    val connectText: String = connectText ?: ""
}
