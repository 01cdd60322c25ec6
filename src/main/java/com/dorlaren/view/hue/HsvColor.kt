package com.dorlaren.view.hue

import android.graphics.Color

/** A colour as hue (0..360), saturation and value (0..1); rgb converts both ways. */
class HsvColor(var hue: Float = 0f, var saturation: Float = 0f, var value: Float = 0f) {
    var rgb: Int
        get() = Color.HSVToColor(floatArrayOf(hue, saturation, value))
        set(color) {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hue = hsv[0]
            saturation = hsv[1]
            value = hsv[2]
        }
}
