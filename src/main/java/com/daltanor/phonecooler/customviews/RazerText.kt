/*
 * A text view that chooses its typeface from a customFont attribute read once at construction.
 * Values 0 to 5 select regular, regular italic, bold, bold italic, semibold and semibold italic
 * fonts. Any other value leaves the inherited typeface, and without attributes no font is applied.
 */
package com.daltanor.phonecooler.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.daltanor.phonecooler.R

class RazerText(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val attrs: AttributeSet? = attrs

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RazerText);
            val customFont = array.getInt(R.styleable.RazerText_customFont, 0);
            // The default of 0 means that an absent customFont attribute still gives the regular
            // font.
            when (customFont) {
                0 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_reg);
                }
                1 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_regitalic);
                }
                2 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_bold);
                }
                3 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_bolditalic);
                }
                4 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_semibold)
                }
                5 -> {
                    typeface = ResourcesCompat.getFont(context, R.font.razerf5_semibolditalic)
                }
            }
            array.recycle();
        }
    }
}
