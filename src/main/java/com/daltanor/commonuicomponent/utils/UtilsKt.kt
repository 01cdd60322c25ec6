package com.daltanor.commonuicomponent.utils

import android.content.res.Resources
import kotlin.math.floor

/*
 * Counts how much it will be in pixels depending
 * on the device's graphic density.
 */
inline fun Float.dp(): Float = floor(this * density + 0.5f)

/*
 * Returns the value of density specific to a device.
 * It is useful to provide correct usage of the conversion
 * of pixels in DP, and vice versa.
 */
inline val density: Float
    get() = Resources.getSystem().displayMetrics.density
