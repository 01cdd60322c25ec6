package com.dorlaren.helper

import android.text.InputFilter
import android.text.Spanned

/** Accepts an edit only when the resulting text is a number within min..max. */
class InputFilterMinMax(private val min: Float, private val max: Float) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
            dest.subSequence(dend, dest.length)
        val value = result.toFloatOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
