package com.dorlaren.model

import java.io.Serializable

/** Notification lighting settings carried by each mode. */
data class ChromaNotificationProperty(
    val name: String,
    val notificationMode: Boolean,
    val matrixMode: Boolean,
) : Serializable {
    var notificationChecked: Boolean = false
}
