package com.dorlaren.view.hue

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dorlaren.R
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Hue/saturation wheel: the angle gives the hue (clockwise from the right), the distance from the
 * centre gives the saturation. Positions are in this view's coordinates, which MultiHuePicker shares.
 */
class ColorHueWheel(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Top-left corner for a thumb whose bottom tip points at a colour. */
    class ThumbPosition(val x: Float, val y: Float)

    var colorPointChangeListener: ((ThumbPosition, HsvColor) -> Unit)? = null

    /** The current colour. Assigning it only stores it; no listener is called. */
    var rgb: Int = Color.RED

    private val thumbWidth = resources.getDimensionPixelSize(R.dimen._32dp)
    private val thumbHeight = resources.getDimensionPixelSize(R.dimen._56dp)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // The thumbs stand above their colour point, so the wheel leaves a thumb's height free.
        radius = (min(w, h) / 2f - thumbHeight).coerceAtLeast(1f)
        val hues = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED)
        paint.shader = ComposeShader(
            SweepGradient(centerX, centerY, hues, null),
            RadialGradient(centerX, centerY, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP),
            PorterDuff.Mode.SRC_OVER
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    fun isPointInsideCircle(x: Float, y: Float): Boolean = hypot(x - centerX, y - centerY) <= radius

    fun updateColorOnMotionOnTap(event: MotionEvent) = onColorPoint(colorAt(event.x, event.y))

    fun updateColorOnMotionOnMove(event: MotionEvent) = onColorPoint(colorAt(event.x, event.y))

    /** Moves to the colour's hue and saturation and reports it. */
    fun setRgb(r: Int, g: Int, b: Int) {
        val hsv = HsvColor().apply { rgb = Color.rgb(r, g, b) }
        onColorPoint(HsvColor(hsv.hue, hsv.saturation, 1f))
    }

    fun getThumbLayoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(thumbWidth, thumbHeight)

    fun initialPosition(hsv: HsvColor): ThumbPosition {
        val angle = Math.toRadians(hsv.hue.toDouble())
        val distance = hsv.saturation * radius
        val x = centerX + distance * cos(angle).toFloat()
        val y = centerY + distance * sin(angle).toFloat()
        return ThumbPosition(x - thumbWidth / 2f, y - thumbHeight)
    }

    /** Full-value colour at a point; points outside the wheel count as on its edge. */
    private fun colorAt(x: Float, y: Float): HsvColor {
        val dx = x - centerX
        val dy = y - centerY
        val hue = ((Math.toDegrees(atan2(dy, dx).toDouble()) + 360) % 360).toFloat()
        val saturation = (hypot(dx, dy) / radius).coerceAtMost(1f)
        return HsvColor(hue, saturation, 1f)
    }

    private fun onColorPoint(hsv: HsvColor) {
        rgb = hsv.rgb
        colorPointChangeListener?.invoke(initialPosition(hsv), hsv)
    }
}
