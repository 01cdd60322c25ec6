/*
 * Extends AppCompatSeekBar with a two-argument constructor for XML inflation and adds nothing to
 * drawing or behavior beyond its initializer.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

class DottedSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    init {
        // Track colors are parsed but not applied
        Color.parseColor("#80000000")
        Color.parseColor("#80FFFFFF")
    }
}
