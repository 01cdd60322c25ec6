/*
 * Password transformation that shows one '*' for each character of the source, keeping its length,
 * while the underlying text stays unchanged.
 */
package com.daltanor.commonuicomponent.utils

import android.text.method.PasswordTransformationMethod
import android.view.View

class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {
    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        // source!! throws NullPointerException if the framework passes null.
        return PasswordCharSequence(source!!)
    }

    inner class PasswordCharSequence(private val mSource: CharSequence) :
        CharSequence {
        override val length: Int
            get() = mSource.length

        override fun get(index: Int) = '*'
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            return PasswordCharSequence(mSource.subSequence(startIndex, endIndex)) // Masked subsequence
        }
    }
}
