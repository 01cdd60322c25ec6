/*
 * Fills a rounded background from the left in proportion to progress, which is read as a
 * percentage of the view width. Colours and starting progress come from styled attributes in init.
 * Both setProgress and the inner animation write progress and then invalidate, so onDraw repaints
 * the bar. The bar's corner radii depend on progress: below 99 the right corners are square, at 99
 * they are slightly rounded, and at 100 and above all corners are rounded.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import com.daltanor.commonuicomponents.R

class RoundEdgeProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Left and top stay at 0; onDraw updates only right and bottom from the current size.
     */
    val backgroundRect = RectF(0f, 0f, 0f, 0f)
    val barRect = RectF(0f, 0f, 0f, 0f)

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val barPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private var progress: Int = 0

    private var progressBackgroundColor: Int = 0
    private var backgroundColor: Int = 0
    // Defaults to 5dp in pixels, e.g. 15 px at density 3.
    var cornerRadius: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            resources.displayMetrics
    )

    fun setProgress(i: Int) {
        progress = i
        invalidate()
    }

    /**
     * Moves progress linearly between the two values; from 20 to 80 at interpolatedTime 0.5 it
     * sets 50, and toInt truncates any fraction.
     */
    inner class ProgressBarAnimation(private val startProgress: Int, private val endProgress: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            val progress = startProgress + interpolatedTime * (endProgress - startProgress)
            this@RoundEdgeProgressBar.progress = progress.toInt()
            invalidate()
        }
    }

    init {
        val attributes = context!!.obtainStyledAttributes(attrs, R.styleable.RoundedProgressBar)

        // The finally block recycles the typed array even if reading an attribute throws.
        try {
            progress = attributes.getInt(R.styleable.RoundedProgressBar_rp_progress, 0)
            progressBackgroundColor = attributes.getColor(R.styleable.RoundedProgressBar_rp_progress_bg, ContextCompat.getColor(context, R.color.colorAccent))
            backgroundColor = attributes.getColor(R.styleable.RoundedProgressBar_rp_background, ContextCompat.getColor(context, R.color.colorWhite))

        } finally {
            attributes.recycle()
        }

        backgroundPaint.apply {
            color = backgroundColor
        }

        barPaint.apply {
            color = progressBackgroundColor
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.e("onDraw  width", " $width")
        Log.e("height", " $height")

        // Radius pairs run top-left, top-right, bottom-right, bottom-left, so this array rounds
        // only the left corners.
        val arr = floatArrayOf(cornerRadius, cornerRadius, 0F, 0F, 0F, 0F, cornerRadius, cornerRadius)
        val arr2 = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        val w = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                resources.displayMetrics
        )

        // The same left corners, with a 2dp radius on the right corners.
        val ohm = floatArrayOf(cornerRadius, cornerRadius, w, w, w, w, cornerRadius, cornerRadius)
        val p = Path()
        canvas?.let {
            backgroundRect.right = width.toFloat()
            backgroundRect.bottom = height.toFloat()
            it.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint)

            // For example, a 300 px wide view at progress 50 gives a 150 px bar.
            val newWidth: Float = backgroundRect.width() / 100 * progress

            val bounds = it.clipBounds

            // The bar height follows the canvas clip bounds, not the view height.
            barRect.bottom = bounds.bottom.toFloat()
            barRect.right = newWidth

            if (progress <= 98) {
                p.addRoundRect(barRect, arr, Path.Direction.CW)
                it.drawPath(p, barPaint)

            } else if (progress == 99) {
                p.addRoundRect(barRect, ohm, Path.Direction.CW)
                it.drawPath(p, barPaint)

            } else {
                p.addRoundRect(barRect, arr2, Path.Direction.CW)
                it.drawPath(p, barPaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.e("onMeasure width", " $width")
        Log.e("height", " $height")
    }
}
