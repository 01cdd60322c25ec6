/*
 * A custom ViewGroup that draws a multi-band audio equalizer. Each band is a SeekBar rotated
 * upright and placed at an even horizontal spacing. Behind the bands sit a gradient-filled curve
 * through the thumbs and a row of frequency labels. The init block reads styled attributes and
 * calls setup(), which builds the children. onLayout positions the bands and rebuilds the curve,
 * and every progress change redraws the curve and reports a signed level through onProgressChange.
 * bandList, maxBandValue and the height-based padding helpers are shared by all the inner views,
 * so setBands or setMax must be followed by draw() to rebuild.
 */
package com.daltanor.phonecooler.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.PixelUtil

class AudioEQ @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : ViewGroup(context, attrs, defStyle, defStyleRes), SeekBar.OnSeekBarChangeListener {


    private var bandConnectorLayout: BandConnectorLayout? = null
    private var bandConnectorShadowView: BandConnectorShadowView? = null

    private var bandLevels: Map<String, Int>? = null
    private var isAdjustable = false

    /**
     * Seekbar maximum for every band; the midpoint maxBandValue / 2 (integer division) is level
     * zero, so the default 10 gives a range of -5..+5.
     */
    private var maxBandValue = 10
    private var maxValue = maxBandValue / 2
    private var minValue = -maxValue

    /**
     * Default labels drawn by BandNameLayout; setBands replaces them.
     */
    private var bandNames = arrayListOf("31", "63", "125", "250", "500", "1K", "2K", "4K", "8K", "16K")
    private var bandMarking = arrayListOf("Hrz", "+9dB", "-9db")
    /**
     * Ordered by band index, which is also each band's id and tag.
     */
    private val bandList = ArrayList<BandView>(0)
    /**
     * When this is 0, setup() and setBandsVertically() return without doing anything.
     */
    private var bandSize = 0

    //Color and size
    private var progressDrawable = 0
    private var thumb = 0
    private var customTxtColor = 0
    private var bandConnectorColor = 0
    private var shadowColor1 = 0
    private var shadowColor2 = 0
    private var progressBgColor = 0

    /**
     * Created lazily on the first user drag while adjustable, then reused for every later value.
     */
    private var seekPopUp: PopupWindow? = null

    init {
        // Without attributes nothing is built here, so the caller must use setBands and draw()
        // before the view shows any band.
        if (attrs != null) {
            val theme = context.theme
            val typeArray = theme.obtainStyledAttributes(attrs, R.styleable.AudioEQ, 0, 0)
            bandSize = typeArray.getInteger(R.styleable.AudioEQ_eq_bandSize, 5)
            progressDrawable = typeArray.getResourceId(R.styleable.AudioEQ_eq_progressDrawable, R.drawable.audio_seekbar)
            thumb = typeArray.getResourceId(R.styleable.AudioEQ_eq_thumb, R.drawable.audio_thumb_normal)
            customTxtColor = typeArray.getColor(R.styleable.AudioEQ_eq_customTxtColor, Color.WHITE)
            bandConnectorColor = typeArray.getColor(R.styleable.AudioEQ_eq_bandConnectorColor, Color.WHITE)
            shadowColor1 = typeArray.getColor(R.styleable.AudioEQ_eq_shadowColor1, Color.WHITE)
            shadowColor2 = typeArray.getColor(R.styleable.AudioEQ_eq_shadowColor2, Color.TRANSPARENT)
            typeArray.recycle()
            setup()
        }
    }

    private fun setup() {
        if (bandSize == 0) return
        Log.e("Height ",width.toString() +"bbb "+height)

        Log.e("Height ",bottom.toString() +"bbb "+top)

        setWillNotDraw(false)

        // Clearing both children and bandList lets setup() run again without duplicating bands,
        // for example after setBands changes the count.
        removeAllViews()
        bandList.clear()

        for (index in 0 until bandSize) {
            val bandView = BandView(context)
            bandView.progressDrawable = ContextCompat.getDrawable(context, progressDrawable)
            bandView.thumb = ContextCompat.getDrawable(context, thumb)
            bandView.max = maxBandValue
            // New bands start centred, which onProgressChanged reports as level 0.
            bandView.progress = maxBandValue / 2
            // The id is how setBandLevel finds a band, and the tag is how onProgressChanged and
            // showPopUp learn its index.
            bandView.id = index
            bandView.tag = index
            bandView.setOnSeekBarChangeListener(this)
            bandList.add(bandView)
            addView(bandView)

        }
        // The overlays are added after the bands, so they are drawn over them until
        // setBandsVertically brings each band back to the front.
        bandConnectorShadowView = BandConnectorShadowView(context)
        addView(bandConnectorShadowView)

        bandNameLayout = BandNameLayout(context)
        bandNameLayout?.hertz = bandNames
        addView(bandNameLayout)

        bandInfoLayout = BandInfoLayout(context)
        addView(bandInfoLayout)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

    }

    override fun dispatchDraw(canvas: Canvas?) {
            super.dispatchDraw(canvas)
    }

    private var bandNameLayout: BandNameLayout? = null
    private var bandInfoLayout: BandInfoLayout? = null

    /**
     * Draws one horizontal line halfway between the top and bottom padding, spanning from the
     * first to the last band centre. With a height of 1000, top is 100 and bottom is 340, so the
     * line sits at (1000 - 340 - 100) / 2 + 100 = 380. It is called only from the shadow view's
     * dispatchDraw when adjustable.
     */
    private fun setGridLine(canvas: Canvas?) {
        val topPadding = getTopPadding()
        val bottomPadding = getBottomPadding()
        val distance = getDistance()

        val gridPaint = Paint().apply {
            color = Color.parseColor("#ff53de3c")
            strokeWidth = PixelUtil.dpToPx(context, 1f)
            style = Paint.Style.STROKE
            isAntiAlias = true

        }

        // horizontal middle line between the first and last band
        val path = Path().apply {
            val dis = (getTotalHeight().toFloat() - bottomPadding - topPadding)
            val hori = (dis/2) +topPadding
            val start = distance/2 + 0
            val end = width - distance/2

            moveTo(start, hori)
            lineTo(end, hori)

        }

        canvas?.drawPath(path, gridPaint)

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        bandList.forEach {
            // Because the bar is rotated by 270 degrees, its left end ends up at the bottom. Left
            // padding therefore becomes the space below the track, and right padding the space
            // above it.
            it.setPadding(getBottomPadding(), 0, getTopPadding(), 0)
        }
        setBandsVertically(getWidth(), getHeight())
        // The bands must be laid out first, because draw(bandList) reads their thumb bounds.
        bandConnectorShadowView?.apply {
            layout(0, 0, this@AudioEQ.width, this@AudioEQ.height)
            draw(bandList)
        }

        bandNameLayout?.apply {
            layout(0, 0, this@AudioEQ.width, this@AudioEQ.height)
        }

        bandInfoLayout?.apply {
            layout(0, 0, this@AudioEQ.width, this@AudioEQ.height)
        }
    }

    /** vertical for seekBar**/
    inner class BandView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
    ) : AppCompatSeekBar(context, attrs, defStyle) {
        private val VERTICAL = 270F

        init {
            rotation = VERTICAL
        }
    }

    /** set position seekBar **/
    private fun setBandsVertically(right: Int, bottom: Int) {
        if (bandSize == 0) return
        // The view width is split into bandSize + 1 gaps, so band k is centred at width * (k + 1).
        val width = right / (bandSize + 1)
        val height = bottom / bandSize
        val y = bottom / 2
        // Each bar is laid out horizontally, as long as the view is tall and centred on its
        // column. Rotating it about its centre then makes it span the full height. For example,
        // with a width of 1100, a height of 600 and 10 bands, band 0 runs from -200 to 400 around
        // x = 100.
        var startX = -y + width
        var endX = y + width

        bandList.forEach { bandView ->
            val height1 = PixelUtil.dpToPx(context, 20F)
            val top = y.toFloat() - height1
            val bottomF = y.toFloat() + height1
            // Raises the band above the overlay views in drawing and touch order.
            bandView.bringToFront()
            bandView.layout(startX, top.toInt(), endX, bottomF.toInt())
            startX += width
            endX += width
        }
    }

    /** invisible component for connect band seekbar */
    inner class BandConnectorLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
    ) : View(context, attrs, defStyle, defStyleRes) {
        private var pathPaint = Paint()
        private var path = Path()

        init {
            pathPaint.apply {
                color = if (bandConnectorColor == 0) Color.parseColor("#294624") else bandConnectorColor
                strokeWidth = PixelUtil.dpToPx(context, 3F)
                style = Paint.Style.STROKE
                isAntiAlias = true
            }
        }

        /**
         * Builds a stroke-only curve through the thumb centres. A thumb's position along the
         * rotated bar, plus the bottom padding, is its distance up from the bottom. The result is
         * subtracted from the height and pushed down by half the thumb width. Consecutive points
         * are joined by cubics whose two control points sit at the horizontal midpoint, one at
         * each end's height. This gives a flat tangent at every thumb.
         */
        fun connect(bandList: ArrayList<BandView>) {
            path.reset()
            var tempLasPoint = PointF()

            bandList.forEachIndexed { index, bandView ->
                val thumbBounds = bandView.thumb.bounds
                val padding = thumbBounds.width() / 2
                val x = getDistance()
                val y = getBottomPadding() + thumbBounds.centerX().toFloat()
                if (index == 0) {
                    tempLasPoint = PointF(x, height - y + padding)
                    // Since tempLasPoint.x equals x, the start lands half a thumb height left of
                    // the view's left edge, giving a flat lead-in to the first thumb.
                    path.moveTo((tempLasPoint.x - bandView.thumb!!.bounds.height() / 2) - x, tempLasPoint.y)
                    path.lineTo(tempLasPoint.x, tempLasPoint.y)
                } else {
                    val pointF = PointF(x * (index + 1), height - y + padding)
                    val controlPointX = tempLasPoint.x + (x / 2F)
                    path.cubicTo(controlPointX, tempLasPoint.y, controlPointX, pointF.y, pointF.x, pointF.y)
                    if (index == bandSize - 1) {
                        // A flat tail one spacing past the last band, which reaches the right
                        // edge.
                        path.lineTo(pointF.x + x, pointF.y)
                    }
                    tempLasPoint = pointF
                }
            }
            invalidate()

        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            canvas?.apply {
                drawPath(path, pathPaint)
            }
        }
    }

    /** set path seekbar using connect default shadow **/
    inner class BandConnectorShadowView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
    ) : View(context, attrs, defStyle, defStyleRes) {
        private var pathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var path = Path()

        /**
         * Builds the same thumb curve as a closed region. It starts at the bottom-left corner,
         * rises to the first thumb's height and follows the curve. It then goes across to the
         * right edge and back down to the bottom, where it closes. This overload takes the band
         * list and is unrelated to View.draw(Canvas).
         */
        fun draw(bandList: ArrayList<BandView>) {
            path.reset()
            val height = height.toFloat()

            var tempLasPoint = PointF(0f, height)
            path.moveTo(tempLasPoint.x, tempLasPoint.y)


            bandList.forEachIndexed { index, bandView ->

                val thumbBounds = bandView.thumb.bounds
                val padding = thumbBounds.width() / 2
                val x = getDistance()
                val y = getBottomPadding() + thumbBounds.centerX().toFloat()
                if (index == 0) {
                    path.lineTo(tempLasPoint.x, getHeight() - y + padding)
                    tempLasPoint = PointF(x, getHeight() - y + padding)
                    path.lineTo(tempLasPoint.x, tempLasPoint.y)
                } else {
                    val pointF = PointF(x * (index + 1), getHeight() - y + padding)
                    val controlPointX = tempLasPoint.x + (pointF.x - tempLasPoint.x) / 2F
                    path.cubicTo(controlPointX, tempLasPoint.y, controlPointX, pointF.y, pointF.x, pointF.y)
                    tempLasPoint = pointF
                }
            }
            val width = width.toFloat()
            path.lineTo(width, tempLasPoint.y)
            path.lineTo(width, height)
            path.close()
            // Default FILL style with a vertical gradient from shadowColor1 at the top to
            // shadowColor2 at the bottom edge.
            pathPaint.shader = LinearGradient(0f, 0f, 0f, height, shadowColor1, shadowColor2, Shader.TileMode.MIRROR)
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            canvas?.drawPath(path, pathPaint)
        }

        /**
         * The grid line is drawn from here, over the shadow, only while the equalizer is
         * adjustable.
         */
        override fun dispatchDraw(canvas: Canvas?) {
            super.dispatchDraw(canvas)
            if (isAdjustable)
                setGridLine(canvas)
        }
    }

    /** refresh the connector views and report user changes to the listener **/
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        bandConnectorLayout?.connect(bandList)
        bandConnectorShadowView?.draw(bandList)
        if (fromUser) {
            seekBar?.let { bandView ->
                val value = progress - maxBandValue / 2
                if (isAdjustable && fromUser)
                    showPopUp(value, bandView)
                // Programmatic changes from setFlat, setBandLevel and the reset touch redraw the
                // curve above, but they never reach this listener because fromUser is false.
                onProgressChange?.invoke(bandView.tag as Int, value)
            }
        }

    }

    /**
     * Centres every band, which redraws the curve without calling onProgressChange.
     */
    fun setFlat() {
        bandList.map {
            it.progress = maxBandValue / 2
        }
    }

    /**
     * Returns true for an empty band list.
     */
    fun isFlat(): Boolean {
        bandList.forEach {
            if (it.progress != maxBandValue / 2) return false
        }
        return true
    }

    override fun onStartTrackingTouch(seekbar: SeekBar?) {
        seekbar?.apply {
            // While a band is dragged it gets the large thumb and a white progress tint.
            // onStopTrackingTouch restores the normal thumb and removes the tint.
            thumb = resources.getDrawable(R.drawable.audio_thumb_large, null)
            progressTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

    override fun onStopTrackingTouch(seekbar: SeekBar?) {
        seekPopUp?.dismiss()
        seekbar?.apply {
            thumb = resources.getDrawable(R.drawable.audio_thumb_normal, null)
            progressTintList = null
        }

    }

    /**
     * Shows the dragged band's signed value in a popup. The text is updated on every call, but the
     * popup is placed only when it is not already showing, so it keeps its first position until
     * onStopTrackingTouch or setBandLevel dismisses it.
     */
    private fun showPopUp(value: Int, bandView: SeekBar) {
        Log.e("value", "value $value")
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.layout_seek_popup, null)
        if (seekPopUp == null) {
            seekPopUp = PopupWindow(context)
            seekPopUp?.apply {
                contentView = layout
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                isFocusable = true
                setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.colorTransparent))
            }
        }
        val textView = seekPopUp?.contentView?.findViewById<View>(R.id.tvSeekValue) as TextView
        textView.text = value.toString()

        // Before the popup content has been measured its width is 0, so 18dp is used instead. The
        // negated half-width centres the popup on the band.
        val width = -(seekPopUp!!.contentView.width / 2).let {
            if (it == 0) PixelUtil.dpToPx(context, 18F).toInt() else it
        }


        val widthUnit = getDistance()

        if (!seekPopUp!!.isShowing) {
            // The horizontal offset spacing * (index + 1) matches the band centres computed in
            // setBandsVertically.
            seekPopUp?.showAtLocation(this, Gravity.START, width + widthUnit.toInt() * (bandView.tag as Int + 1), -100)
        }
    }


    /**
     * Animates the band whose id matches over 150 ms to midpoint + level. For example, a level of
     * 2 with a maximum of 10 targets progress 7. An unknown band index does nothing.
     */
    fun setBandLevel(band: Int, level: Float) {
        seekPopUp?.dismiss()
        val bandView: BandView? = bandList.firstOrNull { band == it.id }
        val to = maxBandValue / 2 + level
        bandView?.apply {

            with(ProgressBarAnimation(this, progress.toFloat(), to)) {
                duration = 150
                interpolator = LinearInterpolator()

                bandView.startAnimation(this)
            }
        }
    }

    inner class ProgressBarAnimation(
        private val progressBar: SeekBar?, private val from: Float, private val to: Float
    ) : Animation() {

        /**
         * Each frame interpolates linearly and truncates to an Int for the progress. Every step
         * fires onProgressChanged with fromUser false, so the curve follows the animation.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            val value = from + (to - from) * interpolatedTime
            progressBar!!.progress = value.toInt()
        }
    }

    //Band Name
    inner class BandNameLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
    ) : View(context, attrs, defStyle, defStyleRes) {

        var hertz: ArrayList<String>? = null

        private val textPaint = Paint()

        init {
            textPaint.apply {
                color = customTxtColor
                isAntiAlias = true
                textSize = PixelUtil.dpToPx(context, 12F)
                textAlign = Paint.Align.CENTER
            }
            draw()
        }

        private fun draw() {
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            hertz?.let {
                // Labels are centred at the same width / (n + 1) spacing as the bands, using the
                // label count rather than the band count. The baseline sits 10dp above the top
                // padding.
                val wide = width / (it.size + 1)
                var length = wide
                textPaint.textAlign = Paint.Align.CENTER
                for (eq in it) {
                    canvas?.drawText(eq, length.toFloat(), getTopPadding().toFloat() - PixelUtil.dpToPx(context, 10F), textPaint)
                    length += wide
                }
            }

        }
    }

    //info
    inner class BandInfoLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
    ) : View(context, attrs, defStyle, defStyleRes) {

        /**
         * Configured for right-aligned text, but onDraw only calls super.
         */
        private val textPaint = Paint()

        init {
            textPaint.apply {
                color = customTxtColor
                isAntiAlias = true
                textSize = PixelUtil.dpToPx(context, 12F)
                textAlign = Paint.Align.RIGHT
            }
            draw()
        }

        private fun draw() {
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
        }
    }


    /**
     * The bottom and top padding are 34% and 10% of the height, so the track occupies the middle
     * 56%.
     */
    private fun getBottomPadding(): Int {
        return (getTotalHeight() * 34 / 100)
    }

    private fun getTopPadding() = (getTotalHeight() * 10 / 100)
    /**
     * The spacing between band centres is the same gap that setBandsVertically uses, but computed
     * as a Float from bandList.size.
     */
    private fun getDistance() = (width.toFloat() / (bandList.size + 1))

    private var arrowTouchPointRef: Point? = null

    override fun onTouchEvent(e: MotionEvent): Boolean {

        if (e.action == MotionEvent.ACTION_DOWN) {
            arrowTouchPointRef?.apply {
                val eventX = e.x
                val eventY = e.y
                // The touch counts only inside a 20dp box that lies to the left of and below the
                // reference point. A hit there recentres every band and calls onResetMiddle. The
                // event is always passed to the super implementation.
                if (x > eventX && x < eventX + PixelUtil.dpToPx(context, 20F) && eventY > y && eventY < y + PixelUtil.dpToPx(context, 20F)) {
                    bandList.map {
                        it.progress = maxBandValue / 2
                    }
                    onResetMiddle?.invoke()
                }
            }

        }
        return super.onTouchEvent(e)
    }

    private fun getTotalHeight(): Int {

        // Before layout the height is 0, so 1000 is used to keep the padding helpers proportional.
        return if (height == 0) 1000 else height
    }

    /**
     * Bands that already exist keep their old maximum until draw() rebuilds them.
     * onProgressChanged, however, uses the new midpoint immediately.
     */
    fun setMax(max: Int) {
        maxBandValue = max
    }

    /**
     * A null list is ignored. The count and labels take effect on the next draw().
     */
    fun setBands(bands: ArrayList<String>?) {
        bands?.let {
            bandSize = bands.size
            bandNames = bands
        }
    }

    /**
     * Rebuilds every child through setup(). This overload takes no canvas and is unrelated to
     * View.draw(Canvas).
     */
    fun draw() {
        setup()
    }

    /**
     * Receives the band index and its signed level, and fires only for changes made by the user.
     */
    var onProgressChange: ((bandIndex: Int, bandLevel: Int) -> Unit)? = null
    var onResetMiddle: (() -> Unit)? = null


    /**
     * While disabled, each band consumes every touch, so the user cannot move it. Enabling clears
     * that listener. The info layout is removed before being added back, because adding a view
     * that already has a parent throws, and re-adding it places it last in drawing order.
     * isAdjustable also controls the grid line and the value popup.
     */
    fun setAdjustable(enabled: Boolean) {
        isAdjustable = enabled
        bandList.forEach {
            if (enabled) {
                it.setThumb(ContextCompat.getDrawable(context, R.drawable.audio_thumb_normal))
                it.setOnTouchListener(null)
                removeView(bandInfoLayout)
                addView(bandInfoLayout)
            } else {
                it.setThumb(ContextCompat.getDrawable(context, R.drawable.audio_thumb))
                it.setOnTouchListener { _, _ -> true }
                removeView(bandInfoLayout)
            }
        }
        invalidate()
    }

}
