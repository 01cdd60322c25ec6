/*
 * Provides ARGB color helpers for clearing or replacing the alpha byte and for blending two colors
 * channel by channel, along with a red-to-red hue gradient and a mapping from numbers to letters.
 */
package com.daltanor.phonecooler.model.effects

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import kotlin.math.roundToInt

const val VERSION = "XXXXX"
const val MAX_ALPHA = 255
const val DISK_CACHE_SIZE = 1024 * 1024 * 10 // 10MB
const val DISK_CACHE_SUBDIR = "thumbnails"

/**
 * Each stop is paired by position with an entry of HUE_COLORS_INT, and the 13 stops step through
 * hue in 30-degree increments.
 */
val HUE_COLORS_STOP = floatArrayOf(
    0.0f,
    0.083f,
    0.166f,
    0.249f,
    0.333f,
    0.416f,
    0.499f,
    0.583f,
    0.666f,
    0.749f,
    0.833f,
    0.916f,
    0.999f
)

val HUE_COLORS_INT = intArrayOf(
    Color.RED,
    Color.HSVToColor(floatArrayOf(30f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(60f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(90f, 1f, 1f)),
    Color.GREEN,
    Color.HSVToColor(floatArrayOf(150f, 1f, 1f)),
    Color.CYAN,
    Color.HSVToColor(floatArrayOf(210f, 1f, 1f)),
    Color.BLUE,
    Color.HSVToColor(floatArrayOf(270f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(300f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(330f, 1f, 1f)),
    Color.RED
)


/**
 * Shifting left by 8 drops the alpha byte, and the unsigned right shift refills it with zeros, so
 * 0x80FF0000 becomes 0x00FF0000.
 */
fun clearColorAlpha(@ColorInt argb: Int): Int = (argb shl 8) ushr 8


/**
 * Set alpha value [0-255] to a ARGB color.
 */
fun setColorAlpha(@ColorInt argb: Int, @IntRange(from = 0, to = 255) alpha: Int): Int =
    clearColorAlpha(argb) or (alpha shl 24)


/**
 * Linear ARGB color interpolation.
 */
fun interpolateColorLinear(
    @ColorInt startColor: Int,
    @ColorInt endColor: Int,
    @FloatRange(from = 0.0, to = 1.0) offset: Float
): Int {
    // Each channel moves the offset fraction of the way from start to end and is then rounded, so
    // alpha 0 to 255 at offset 0.5 gives 127.5, which rounds to 128.
    val alpha = (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * offset).roundToInt()
    val red = (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * offset).roundToInt()
    val green = (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * offset).roundToInt()
    val blue = (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * offset).roundToInt()

    return Color.argb(alpha, red, green, blue)
}
fun getCharForNumber(i: Int): String? {
    // Adding 64 maps 1 to 'A' and 26 to 'Z', and any value outside 1..26 returns null.
    return if (i in 1..26) (i + 64).toChar().toString() else null
}
