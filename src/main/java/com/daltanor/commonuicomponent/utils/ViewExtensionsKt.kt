/*
 * View and ImageView helpers for visibility, keyboard, tinting, Glide image loading and Snackbar
 * display, plus storage of int lists in SharedPreferences and a list move helper. putIntArray
 * writes a list such as [1, 2, 3] as "1,2,3", and getIntArray splits that string back into an
 * IntArray. setSingleOnClickListener wraps the callback in SingleClickListener so that rapid
 * repeat taps are dropped.
 */
package com.daltanor.commonuicomponent.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList

/**
 * Extension Functions of view and subclass of view
 */

fun View.displaySnakbar(message: String, duration: Int = Snackbar.LENGTH_SHORT): Snackbar {
    return Snackbar.make(this, message, duration).apply {
        show()
    }

}

fun SharedPreferences.getIntArray(key: String): IntArray {
    // A missing key yields the empty default, which returns an empty array; "1,2,3" gives [1, 2,
    // 3], and any part that is not an integer makes toInt throw NumberFormatException.
    val str = getString(key, "") ?: return intArrayOf()
    if (str.isNotEmpty()) {
        val strArr = str.split(',')
        return IntArray(strArr.size) { i -> strArr[i].toInt() }
    }
    return intArrayOf()
}

/**
 * Only writes into the editor, so the value is saved once the caller applies or commits it; an
 * empty list stores "", which getIntArray reads back as an empty array.
 */
fun SharedPreferences.Editor.putIntArray(key: String, value: ArrayList<Int>) =
    putString(key, value.joinToString(separator = ",") { it.toString() })

public fun View.getString(stringResId: Int): String = resources.getString(stringResId)

inline fun View.gone() {
    if (visibility != View.GONE) visibility = View.GONE
}

public inline fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

inline fun ImageView.loadImageDrawable(drawable: Drawable) {
    Glide.with(context).load(drawable).into(this)
}

inline fun ImageView.loadImageFromUrl(url: String) {
    Glide.with(context).load(url).into(this)
}

/**
 * Removes the first occurrence of the item and reinserts it at newIndex, counted after the
 * removal, so moving a to 2 in [a, b, c] gives [b, c, a]. An absent item leaves the list
 * unchanged, and a newIndex above the reduced size throws.
 */
fun <T> MutableList<T>.move(item: T, newIndex: Int) {
    val idx = indexOf(item)
    if (idx < 0) return

    removeAt(idx)
    add(newIndex,  item)

}

public inline fun Button.setButtonTintListWithColor(@ColorRes color: Int) {
    backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
}

public inline fun ImageView.setImageTintListWithColor(@ColorRes color: Int) {
    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
}

/*
 * Sets a click listener on the view that ignores repeated clicks within [delay] ms.
 */
fun View.setSingleOnClickListener(delay: Int = 1000, onSingleClick: ((View) -> Unit)?) {
    setOnClickListener(SingleClickListener(delay) {
        onSingleClick?.invoke(it)
    })
}

public fun View.showKeyboard() {
    val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    this.requestFocus()
    service.showSoftInput(this, 0)
}

inline fun View.visible() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

inline fun ImageView.loadImageFromUrl(url: String, drawable: Drawable) {
    Glide.with(context).load(url).placeholder(drawable).into(this)
}

inline fun View.locationOnScreen(): Point {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return Point(location[0], location[1])
}

inline fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
