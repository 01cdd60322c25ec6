/*
 * Extension helpers on Context, Activity, Date and nullable values: ContextCompat resource
 * lookups, permission checks, keyboard hiding, Timber logging and Date arithmetic. The functions
 * are independent of each other, and plusDays depends on the top-level ONE_DAY_MS value.
 */
package com.daltanor.commonuicomponent.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import java.util.Date
import timber.log.Timber

/**
 * Milliseconds in one day, 86,400,000, which fits in Int; as a var it can be reassigned, and
 * plusDays reads the current value.
 */
var ONE_DAY_MS = 24 * 60 * 60 * 1000

fun Context.getColorCompat(@ColorRes color: Int) =
    ContextCompat.getColor(this, color)

fun Context.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableResId)
}

public inline fun <T: SettingsDeviceData> List<T>.getUserNameList(): List<String>
= map { it.title}

public inline fun Context.getWindowManager() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Returns false at the first permission that is not granted; with no arguments the loop never runs
 * and the result is true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean {
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

fun Activity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
}

fun logD(message: String) = Timber.d(message)

fun logE(message: String) = Timber.e(message)

/**
 * Converting to Long before multiplying keeps large day counts from overflowing Int; plusDays(2)
 * adds 172,800,000 ms.
 */
fun Date.plusDays(days: Int): Date = Date(time + ONE_DAY_MS.toLong() * days)

fun Date.plusMillis(millis: Long): Date = Date(time + millis)

fun Any?.toString(): String {
    if (this == null) return "null"
    // else call toString() method of the receiving object
    return toString()
}

fun Any?.isNull(): Boolean = this == null
