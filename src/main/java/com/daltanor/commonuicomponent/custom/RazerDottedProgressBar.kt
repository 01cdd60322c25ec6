/*
 * Draws a ring of evenly spaced filled dots around the view centre and spins the whole view with
 * an endless rotation. Dot count, colour, dot radius and ring radius come from styled attributes,
 * with built-in defaults when there are none. The view starts or clears the spin when it is
 * attached and whenever its visibility changes.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.daltanor.commonuicomponents.R
import kotlin.math.cos
import kotlin.math.sin

class RazerDottedProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint: Paint = Paint()

    /**
     * This is null when there is no attribute set, so every property below takes its default.
     */
    private val styledAttributes = attrs?.let { context.obtainStyledAttributes(it, R.styleable.RazerDottedProgressBar) }

    // Applies usage to the receiver, or returns def when the receiver is null
    private fun <T, R> T?.useOrDefault(def: R, usage: T.(R) -> R): R {
        return if (this != null) this.usage(def) else def
    }

    private var dotCount: Int = styledAttributes.useOrDefault(7) {
        getInt(R.styleable.RazerDottedProgressBar_dot_count, it)
    }
    var dotColor: Int = styledAttributes.useOrDefault(Color.GREEN) {
        getInt(R.styleable.RazerDottedProgressBar_dot_color, it)
    }
        set(value) {
            field = value
            invalidate()
        }
    private var dotRadius: Int = styledAttributes.useOrDefault(10) {
        getDimensionPixelSize(R.styleable.RazerDottedProgressBar_dot_radius, it)
    }
    private var progressRadius: Int = styledAttributes.useOrDefault(50) {
        getDimensionPixelSize(R.styleable.RazerDottedProgressBar_dot_progress_radius, it)
    }

    /**
     * The pivot is half the view's own size, so the ring turns about its centre, once every 1.8 s
     * at constant speed.
     */
    private val spinAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1800
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }

    /**
     * Property initializers run before this block, so the typed array is recycled only after every
     * read.
     */
    init {
        styledAttributes?.recycle()
        paint.isAntiAlias = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) {
            startAnimation(spinAnimation)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Dot positions are then offsets around (0,0).
        canvas?.translate((width / 2).toFloat(), (height / 2).toFloat()) // Translate to the center of view
        paint.color = dotColor
        with(paint) {
            // This is integer division: 7 dots give 360 / 7 = 51 degrees, so the dots sit at 0,
            // 51, …, 306 degrees.
            val angleBetweenDots = 360 / dotCount
            for (i in 0 until dotCount) {
                val x = progressRadius * cos(angleBetweenDots * i * Math.PI / 180)
                val y = progressRadius * sin(angleBetweenDots * i * Math.PI / 180)
                canvas?.drawCircle(x.toFloat(), y.toFloat(), dotRadius.toFloat(), this)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The ring radius plus one dot radius on each side; the defaults 50 and 10 give 120 px.
        val desiredWidth = (progressRadius + dotRadius) * 2
        val desiredHeight = (progressRadius + dotRadius) * 2
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun setVisibility(visibility: Int) {
        when (visibility) {
            View.VISIBLE -> startAnimation(spinAnimation)
            else -> clearAnimation()
        }
        super.setVisibility(visibility)
    }
}
