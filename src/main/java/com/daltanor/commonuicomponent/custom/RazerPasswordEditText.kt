/*
 * A text input field whose shown text goes through an AsteriskPasswordTransformationMethod, which
 * is installed once at construction.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.daltanor.commonuicomponent.utils.AsteriskPasswordTransformationMethod

class RazerPasswordEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    init {
        transformationMethod = AsteriskPasswordTransformationMethod()
    }
}
