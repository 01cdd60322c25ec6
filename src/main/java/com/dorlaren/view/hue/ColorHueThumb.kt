/*
 * Draws a thumb marker for a hue control: a pin shape filled with the indicator color, or a mute
 * icon when muted. The constructor reads the stroke width from XML attributes and then builds the
 * paints; the drawing methods depend on those paints and on the reusable path. Color setters pick
 * a white or black contrast color from the indicator's luminance, and onDraw rebuilds the path on
 * every frame. setScale and showPointerCount affect only the optional number label, which is drawn
 * through a matrix those calls adjust.
 */
package com.dorlaren.view.hue

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.dorlaren.R
import com.daltanor.phonecooler.model.effects.getCharForNumber
import com.dorlaren.utils.useOrDefault

import timber.log.Timber

class ColorHueThumb : View {

    private val styledAttributes: TypedArray?

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attributes are read only when an AttributeSet is given; otherwise styledAttributes stays
        // null.
        styledAttributes =
            attrs?.let { context.obtainStyledAttributes(attrs, R.styleable.ColorHueThumb) }
        // shadowRadius has to be set before strokeWidth and before initFillPaint, because both use
        // it. The fallback stroke width passed here is 10 - 2 = 8.
        shadowRadius = 10f
        strokeWidth = styledAttributes
            .useOrDefault(default = shadowRadius - 2) {
                getDimension(
                    R.styleable.ColorHueThumb_ck_hueShapeStrokeWidth, it
                )
            }.toFloat()

        muteDrawable = ContextCompat.getDrawable(context, R.drawable.ck_ic_cw_mute)
        // The TypedArray is recycled only after every attribute has been read. The init calls
        // below then copy strokeWidth and shadowRadius into the paints, so those two values must
        // be set first.
        styledAttributes?.recycle()
        initStrokePaint()
        initFillPaint()
        initShadowPaint()
        initTextStyle()
    }

    //region *********************************************** Variables  ***********************************************************//
    private val customMatrix = Matrix()
    private var path: Path? = null
    private var shadowPaint: Paint? = null
    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var shadowOval: RectF? = null
    private var shadowRadius: Float = 0.toFloat()
    private var strokeWidth: Float = 0.toFloat()
    var hasStroke: Boolean = false
    /**
     * Set to 5 on every draw, so getOffsetY returns 0 until the first onDraw.
     */
    private var adjustedOffset: Float = 0f
    /**
     * The last scale direction applied; setScale only acts when a call reverses it.
     */
    private var lastAnimIsUp = false
    private var pointerCount: Int = 0
    private var textPaint: Paint? = null
    private var showPointerCount: Boolean = false
    private var muteDrawable: Drawable? = null

    //endregion
    //region *********************************************** FIELDS  ***********************************************************//
    var thumbIsMuted: Boolean = false
        set(value) {
            field = value
            // Muting and unmuting both redraw at once.
            invalidate()
        }
    //endregion
    //region *********************************************** Color getter | setter  ***********************************************************//
    fun getIndicatorColor(): Int? {
        return fillPaint?.color
    }

    fun setIndicatorColor(indicatorColor: Int?) {
        if (fillPaint != null) {
            fillPaint!!.color = indicatorColor!!
        }
        // Luminance runs from 0 to 1. Pure red is about 0.21, which is at most 0.8, so the text
        // and stroke become white. White is 1.0, so they become black.
        val indicatorLuminance = ColorUtils.calculateLuminance(indicatorColor!!)
        textPaint?.color =
            if (indicatorLuminance <= 0.8f) Color.WHITE else Color.BLACK
        strokePaint?.color =
            if (indicatorLuminance <= 0.8f) Color.WHITE else Color.BLACK

        invalidate()
    }

    fun getStrokeColor(): Int? {
        return strokePaint?.color
    }

    // The stroke color is derived from the indicator color; the argument is not used
    fun setStrokeColor(strokeColor: Int?) {
        // Uses the same 0.8 luminance threshold as setIndicatorColor. Without a stroke, the color
        // falls back to the value shared by all instances in the companion.
        if (hasStroke) {
            val indicatorLuminance = ColorUtils.calculateLuminance(getIndicatorColor() ?: 0)
            strokePaint?.color =
                if (indicatorLuminance <= 0.8f) Color.WHITE else Color.BLACK
        } else {
            strokePaint?.color = STROKE_COLOR_DEFAULT
        }
        invalidate()
    }
    //endregion
    //region *********************************************** Setters  ***********************************************************//
    fun getOffsetY(): Float {
        return adjustedOffset
    }

    fun setScale(cx: Float, cy: Float, isAnimUp: Boolean) {
        Timber.e(" setScale lastAnimIsUp $lastAnimIsUp isAnimUp $isAnimUp")
        val lastAnimUp = lastAnimIsUp
        // A repeated direction changes nothing, so the matrix is only touched when the direction
        // flips.
        if (lastAnimUp == isAnimUp) {
            return
        } else {
            // The translation and the scale about the view center are post-concatenated, and the
            // result is inverted in place. The matrix is never reset, so each flip builds on the
            // previous state. postInvalidate lets this be called off the UI thread.
            if (showPointerCount) {
                customMatrix.postTranslate(1f, 20f)
                customMatrix.postScale(cx, cy, width / 2f, height / 2f)
                customMatrix.invert(customMatrix)
                postInvalidate()
            }
        }
        lastAnimIsUp = isAnimUp
    }
    //endregion
    //region *********************************************** Life cycle  ***********************************************************//

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            save()
            // The pin and the mute icon are alternatives: a muted thumb draws only the drawable.
            if (!thumbIsMuted) {
                val viewWidth = this@ColorHueThumb.width.toFloat()
                val viewHeight = this@ColorHueThumb.height.toFloat()
                val centerX = viewWidth / 2.0f
                val centerY = viewHeight / 2.0f
                adjustedOffset = 5f
                // Example with a 100×120 view and strokeWidth 8: the path starts at the tip
                // (50,115) and curves through the control point (8,85) to (8,55). The arc then
                // traces the top half of an oval from x 8 to 92 and y about 11.5 to 98.5, and a
                // mirrored curve returns to the tip.
                path!!.moveTo(centerX, viewHeight - adjustedOffset)
                path?.quadTo(
                    strokeWidth, centerY - adjustedOffset + centerY / 2f, strokeWidth,
                    centerY - adjustedOffset
                )

                path?.addArc(
                    strokeWidth, centerY - adjustedOffset - viewWidth / 2.3f, viewWidth - strokeWidth,
                    centerY - adjustedOffset + viewWidth / 2.3f, 180f, 180f
                )

                path?.quadTo(
                    viewWidth - strokeWidth, centerY - adjustedOffset + centerY / 2f, centerX,
                    viewHeight - adjustedOffset
                )

                drawPath(path!!, fillPaint!!)
                if (hasStroke) {
                    drawPath(path!!, strokePaint!!)
                }
                if (showPointerCount) {
                    // The matrix is concatenated after the pin has been drawn, so it only moves
                    // and scales the label. restore() removes it again before the next frame.
                    concat(customMatrix)

                    getCharForNumber(pointerCount)?.let { c ->
                        val textY =
                            centerY + textPaint!!.textSize / 4
                        drawText(c, centerX, textY, textPaint!!)
                    }
                }

                // The path field is reused across frames. Rewinding it stops each frame's segments
                // from piling onto the previous ones.
                path?.rewind()

            } else {
                muteDrawable?.apply {
                    if (this != null) {
                        // The bounds reach 12 px past each side and 20 px below the view.
                        setBounds(-12, 0, this@ColorHueThumb.width + 12, this@ColorHueThumb.height + 20)
                    }
                    draw(canvas)
                }
            }
            restore()

        }
    }

    //endregion
    //region *********************************************** IMPLEMENTATION  ***********************************************************//
    fun showPointerCount(showCount: Boolean, pointerCount: Int) {
        // The stored count is one more than the argument, so 0 becomes 1 before it is passed to
        // getCharForNumber. No redraw is requested here.
        this.pointerCount = pointerCount + 1
        showPointerCount = showCount
    }
    //endregion
    //region *********************************************** UTILS  ***********************************************************//
    private fun initStrokePaint() {

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            strokeWidth = this@ColorHueThumb.strokeWidth
            // The stroke starts transparent and gets a visible color only from setIndicatorColor
            // or setStrokeColor.
            color = Color.TRANSPARENT
            alpha = 0xFF
        }
    }

    private fun initTextStyle() {
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
            textSize = resources.getDimension(R.dimen._20sp)
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
    }

    private fun initFillPaint() {
        path = Path()
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = this@ColorHueThumb.strokeWidth
            strokeCap = Paint.Cap.ROUND
            isDither = true
            isAntiAlias = true

            color = Color.RED
            // The shadow is offset downward by the shadow radius, so it falls beneath the pin.
            setShadowLayer(shadowRadius, 0f, shadowRadius, Color.parseColor("#4d000000"))
            alpha = 0xFF
        }
    }

    private fun initShadowPaint() {
        shadowOval = RectF()
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#00000000")
            setShadowLayer(1f, 0f, 2f, Color.parseColor("#4d000000"))
        }
    }
    //endregion

    companion object {
        /**
         * As a mutable companion value, this one setting is shared by every instance when
         * hasStroke is false.
         */
        var STROKE_COLOR_DEFAULT = 0
    }

}
