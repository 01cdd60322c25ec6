/*
 * Hosts a hue wheel with one thumb view per color. It keeps a color list parallel to the thumb
 * list, plus the index of the selected entry. Touches on this view are sorted into taps or drags
 * and passed to the wheel, which reports the picked point back through its listener. The picker
 * then stores the new hue and saturation for the selected entry while keeping that entry's own
 * value, recolors and moves the thumb, and notifies colorChangeListener. Intensity arrives
 * separately as 0..255 and is stored as value = intensity / 255; a muted second thumb makes
 * getCurrentColor report black.
 */
package com.dorlaren.view.hue

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.dorlaren.R
import com.dorlaren.utils.getHexString
import timber.log.Timber

class MultiHuePicker @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    private val defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Decides how a wheel callback moves the selected thumb: TYPE_TAP animates it to the new
     * point, TYPE_MOVE jumps it there, and TYPE_NONE, the initial state, leaves it where it is.
     */
    enum class ACTION_TYPE {
        TYPE_NONE,
        TYPE_TAP,
        TYPE_MOVE
    }
    /**
     * Bounds of the selected thumb captured at ACTION_DOWN, then reused by the MOVE and UP
     * branches of the same gesture.
     */
    var rect: Rect? = null
    private var startDown = false
    private var textDisabled: TextView? = null
    internal var isAnimUp = false
    /**
     * Index-aligned with thumbList: entry i holds the hue, saturation and intensity value shown by
     * thumb i.
     */
    private var hsvColorList = arrayListOf<HsvColor>()

    /**
     * selected color selector from the ui.
     */
    private var selectedPointer: ColorHueThumb? = null
    /**
     * Arguments are the stored color of the entry (including its intensity value), the
     * full-brightness color, the entry index and a changed flag that every call site shown passes
     * as true.
     */
    var colorChangeListener: ((oldColor: Int?, newColor: Int, index: Int, hasChanged: Boolean) -> Unit)? =
        null
    private var selectedPosition: Int = 0

    /**
     * color wheel for Outer hue frame
     */
    private var colorWheel: ColorHueWheel? = null
    private var thumbList = arrayListOf<ColorHueThumb>()
    var colorIntensityOnRGB: ((Float) -> Unit)? = null

    /**
     * Runs in declaration order, after colorWheel and textDisabled get their null initializers;
     * moving it above those declarations would let the initializers overwrite what onCreate
     * assigns.
     */
    init {
        onCreate()
    }

    private val viewConfig: ViewConfiguration

    init {
        viewConfig = ViewConfiguration.get(context)
    }

    private var actionType: ACTION_TYPE = ACTION_TYPE.TYPE_NONE
    private var startMoving = true

    /**
     * Removes every thumb view and resets the selection to index 0, so a new list always starts
     * with the first thumb selected unless the caller overrides it.
     */
    private fun removeAllThumbs() {
        for (index in 0 until thumbList.size) {
            removeView(thumbList[index])
        }
        thumbList.clear()
        selectedPosition = 0

        hsvColorList.clear()
        hsvColorList = arrayListOf()
    }

    /**
     * Pushes the visibility down to the wheel and every thumb explicitly, so the children keep the
     * same state as the picker.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        colorWheel?.visibility = visibility
        for (index in 0 until thumbList.size) {
            thumbList[index].visibility = visibility
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        colorWheel?.alpha = alpha
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        colorWheel?.isEnabled = enabled
    }

    /**
     * Each intencity entry must exist for each color (0..255) and selectedColorPosition must index
     * the list. For example, intencity 204 gives value 0.8. selectedPosition is set before the
     * thumbs are built so that only the matching thumb gets a stroke.
     */
    fun setColorList(colorList: IntArray, intencity: IntArray, selectedColorPosition: Int = 0) {
        removeAllThumbs()
        if (colorList.isEmpty() || intencity.isEmpty()) {
            setDisable(true)
            return
        }
        setDisable(false)
        selectedPosition = selectedColorPosition
        for (i in colorList.indices) {
            val hsv = HsvColor()
            hsv.rgb = colorList[i]
            hsv.value = intencity[i].toFloat() / 255.0f
            hsvColorList.add(hsv)
            addColorSelector(position = i, hsv = hsv, colorList.size)
        }
        selectedPointer = thumbList[selectedPosition]
        // Sets the wheel to the selected color; only that thumb is brought above the others.
        rgb = colorList[selectedPosition]
        selectedPointer?.bringToFront()
    }

    fun getColorCount() = hsvColorList.size

    /**
     * Builds value default colors at full intensity. Because removeAllThumbs resets the index to
     * 0, the first thumb becomes selected, or none when value is 0.
     */
    fun setColorCount(value: Int) {
        removeAllThumbs()
        for(count in 0 until value) {
            val hsv = HsvColor()
            hsv.value = 1f
            hsvColorList.add(hsv)
            addColorSelector(position = count, hsv = hsv, value)
        }
        selectedPointer = thumbList.getOrNull(selectedPosition)
        selectedPointer?.bringToFront()
    }

    private fun setDisable(disabled: Boolean) {
        colorWheel?.alpha = if (disabled) 0.3f else 1.0f
        textDisabled?.visibility = if (disabled) View.VISIBLE else View.GONE
    }

    private var colorWheelPrevAlpha: Float = 1.0f

    /**
     * Saves the wheel alpha only while the text alpha is not 0, that is when not already disabled
     * this way. Two disable calls in a row then do not overwrite the saved alpha with 0.3, and
     * enabling restores the value seen before the first disable.
     */
    fun setDisableWithChroma(disabled: Boolean) {
        if (textDisabled?.alpha != 0.0f) {
            colorWheelPrevAlpha = colorWheel?.alpha ?: 1f
        }

        textDisabled?.alpha = if (disabled) 0.0f else 1.0f
        for (index in 0 until thumbList.size) {
            thumbList[index].alpha = if (disabled) 0.0f else 1.0f
        }
        colorWheel?.alpha = if (disabled) 0.3f else colorWheelPrevAlpha
    }

    /**
     * Passes the larger of the two packed spec values for both width and height, so both
     * dimensions are measured with the same spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = Math.max(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(size, size)
    }

    private fun onCreate() {
        val view = View.inflate(
            context,
            R.layout.ck_item_chroma_disable_text,
            this
        ).findViewById<TextView>(R.id.tvChromaDisableTxt)
        textDisabled = view
        // The cast expects the text view's layout params to be FrameLayout params.
        val layoutParams = textDisabled?.layoutParams as LayoutParams

        // Margins come from this view's padding before it is zeroed below: 1.5 times start and end
        // padding and half the top padding. For example, paddingStart 20 gives a start margin of
        // 30.
        layoutParams.setMargins(
            (this.paddingStart + this.paddingStart / 2),
            (this.paddingTop / 2),
            (this.paddingEnd + this.paddingEnd / 2),
            0
        )
        textDisabled?.layoutParams = layoutParams
        // Padding is cleared after being turned into margins so the wheel is laid out without it.
        this.setPadding(0, 0, 0, 0)
        colorWheel = ColorHueWheel(context, attrs)
        colorWheel?.let {
            this.addView(it)
        }

        colorWheel?.colorPointChangeListener = {
            thumbPosition, hsvColor ->
            onColorPointListener(thumbPosition,hsvColor)
        }


        // Returns startDown, so events from ACTION_DOWN up to the next ACTION_UP are consumed, and
        // nothing is handled while no thumb is selected or the color list is empty.
        this.setOnTouchListener { view, motionEvent ->
            if(selectedPointer == null || hsvColorList.size==0) {
                return@setOnTouchListener false
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    startDown = true
                    motionEventDownX = motionEvent.x
                    needTocHeckPointerBounds = true
                    // The right and bottom edges add the thumb's own right and bottom to its x and
                    // y.
                    rect = Rect(
                        selectedPointer!!.x.toInt(),
                        selectedPointer!!.y.toInt(),
                        selectedPointer!!.right + selectedPointer!!.x.toInt(),
                        selectedPointer!!.bottom + selectedPointer!!.y.toInt()
                    )
                    var checkWithInLimit = false
                    rect?.run {
                        if (needTocHeckPointerBounds) {
                            // The arguments reduce to the touch coordinates themselves, so this
                            // tests whether the touch falls inside the thumb bounds.
                            checkWithInLimit = rect!!.contains(
                                rect!!.left + (motionEvent.x.toInt() - rect!!.left),
                                rect!!.top + (motionEvent.y.toInt() - rect!!.top)
                            )
                        }
                    }
                    // A touch on the thumb counts as inside, so a drag that starts on the thumb
                    // can still move the color once the finger leaves the thumb.
                    isPointInsideCircle =
                        colorWheel!!.isPointInsideCircle(motionEvent.x, motionEvent.y)
                                || checkWithInLimit

                    Timber.e("view ACTION_DOWN isAnimUp $isAnimUp  checkWithInLimit $checkWithInLimit ")

                    // Touching the selected thumb lifts it with translateUp, cancelling any drop
                    // animation still running.
                    if (checkWithInLimit) {
                        translateDown?.cancel()
                        translateUp?.start()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    isAnimUp.let {
                        if (isAnimUp) {
                            translateUp?.cancel()
                            translateDown?.start()
                            selectedPointer?.performHapticFeedback(
                                HapticFeedbackConstants.VIRTUAL_KEY
                            )
                        }
                    }

                    // needTocHeckPointerBounds is false here only if a drag step ran during this
                    // gesture, so the final color is reported once at the end of a drag.
                    if (startDown && !needTocHeckPointerBounds) {
                        colorChangeListener?.invoke(
                            hsvColorList[selectedPosition].rgb,
                            getEndColor(selectedPosition),
                            selectedPosition,
                            true
                        )
                    }

                    var checkWithInLimit = false

                    rect?.run {
                        if (needTocHeckPointerBounds) {
                            checkWithInLimit = rect!!.contains(
                                rect!!.left + (motionEvent.x.toInt() - rect!!.left),
                                rect!!.top + (motionEvent.y.toInt() - rect!!.top)
                            )
                        }
                    }

                    // A short, still touch outside the thumb asks the wheel to pick the tapped
                    // point; the resulting callback animates the thumb because actionType is
                    // TYPE_TAP.
                    if (isTap(motionEvent) && !checkWithInLimit) {
                        actionType = ACTION_TYPE.TYPE_TAP
                        colorWheel!!.updateColorOnMotionOnTap(motionEvent)
                    }

                    Timber.e("view ACTION_UP isAnimUp $isAnimUp needTocHeckPointerBounds $needTocHeckPointerBounds checkWithInLimit $checkWithInLimit")

                    startDown = false
                    // Re-arms the thumb bounds check for the next gesture.
                    needTocHeckPointerBounds = true
                }
                MotionEvent.ACTION_MOVE -> {
                    Timber.e("view ACTION_MOVE isAnimUp $isAnimUp ")
                    // Drags begin only once the motion is no longer a tap (too long or too far in
                    // x).
                    if (isTap(motionEvent).not()) {
                        var checkWithInLimit = false
                        rect?.run {
                            if (needTocHeckPointerBounds) {
                                checkWithInLimit = rect!!.contains(
                                    rect!!.left + (motionEvent.x.toInt() - rect!!.left),
                                    rect!!.top + (motionEvent.y.toInt() - rect!!.top)
                                )
                            }
                        }
                        Timber.e("view ACTION_MOVE isAnimUp $isAnimUp needTocHeckPointerBounds $needTocHeckPointerBounds checkWithInLimit $checkWithInLimit")
                        // While the finger is still inside the thumb bounds nothing moves. The
                        // first step outside clears needTocHeckPointerBounds, so later steps skip
                        // the bounds test even when the thumb, now following the finger, lies
                        // under it.
                        if (startMoving && !checkWithInLimit && isPointInsideCircle) {
                            actionType = ACTION_TYPE.TYPE_MOVE
                            isAnimUp.let {
                                if (!isAnimUp && needTocHeckPointerBounds) {
                                    translateUp?.start()
                                }
                            }
                            needTocHeckPointerBounds = false
                            startMoving = true
                            colorWheel!!.updateColorOnMotionOnMove(motionEvent)
                        }
                    }

                }
            }
            startDown
        }
    }

    /**
     * Delegates to the wheel; assigning null leaves the wheel color unchanged.
     */
    var rgb: Int?
        get() = colorWheel?.rgb
        set(colorValue) {
            colorValue?.let {
                colorWheel?.rgb = it
            }
        }

    private var motionEventDownX = 0.0f

    /**
     * Only horizontal travel since ACTION_DOWN is measured. For example, with a 100 ms tap timeout
     * and a touch slop of 8 px, an event 80 ms after down and 3 px away counts as a tap, while one
     * 120 ms after down does not.
     */
    private fun isTap(event: MotionEvent): Boolean {
        val duration = event.eventTime - event.downTime
        val slide: Float = Math.abs((event.x - motionEventDownX))
        return duration < ViewConfiguration.getTapTimeout() && slide < viewConfig.scaledTouchSlop
    }

    /**
     * Needs at least two colors; it always mutes thumb index 1, and when muting it selects thumb
     * 0, which fires colorChangeListener and haptic feedback.
     */
    fun setMuteSecondColorThumb(isMute: Boolean) {
        if (hsvColorList.size < 2) return
        setSecondThumbToMute(0, isMute)
        if (isMute) {
            selectedPosition = 0
            setSelectedPointer(thumbList[selectedPosition])
        }
    }

    val isMuted: Boolean
        get() = if(thumbList.isNotEmpty()) thumbList[selectedPosition].thumbIsMuted else false

    /**
     * Expects a non-empty color list. For example, RGB(128, 64, 0) stores hue 30, saturation 1 and
     * value about 0.502, and that value is also reported through colorIntensityOnRGB. TYPE_TAP
     * makes any resulting wheel callback animate the thumb.
     */
    fun setRgb(r: Int, g: Int, b: Int) {
        actionType = ACTION_TYPE.TYPE_TAP
        val hsv = FloatArray(3)
        Color.RGBToHSV(r, g, b, hsv)
        Timber.e("[onEnterListener] h ${hsv[0]} s ${hsv[1]} v ${hsv[2]}")
        hsvColorList[selectedPosition].value = hsv[2]
        hsvColorList[selectedPosition].saturation = hsv[1]
        hsvColorList[selectedPosition].hue = hsv[0]
        colorWheel?.setRgb(r, g, b)
        colorIntensityOnRGB?.invoke(hsv[2])
        thumbList[selectedPosition].contentDescription =
            hsvColorList[selectedPosition].rgb.getHexString()
    }

    /**
     * Adds a pointer for the given color to the UI and places it at the X and Y co-ordinates
     * of that color on the wheel.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addColorSelector(position: Int, hsv: HsvColor, count: Int) {

        val selector = ColorHueThumb(context, attrs).apply {
            showPointerCount(count > 1, position)
            tag = position
            contentDescription = hsv.rgb.getHexString()

            hasStroke = (position == selectedPosition)
            // The thumb shows the color at full value, so its fill does not depend on intensity.
            setIndicatorColor(getEndColor(position))
            bringToFront()

            this.layoutParams = colorWheel?.getThumbLayoutParams()

            colorWheel?.initialPosition(hsv)?.let {
                x = it.x
                y = it.y
            }
            // Selects the thumb on touch down, then returns false so the event is not consumed
            // here.
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    setSelectedPointer(view as ColorHueThumb)
                }
                false
            }
        }
        addView(selector)
        thumbList.add(selector)
    }

    /**
     * For Distinguishing pointers , the logic implemented for tap and move color selection is same, only the position
     * of pointer changes, so setSelectedPointer(v: ColorHueThumb?) sets the color selector which is selected from the UI.
     */
    private fun setSelectedPointer(v: ColorHueThumb?) {
        val selectedColorPosition = v?.tag as Int

        if (selectedPointer != v) {
            selectedPointer?.hasStroke = false
            selectedPointer?.setStrokeColor(0)
        }

        selectedPointer = v
        selectedPointer?.hasStroke = true
        selectedPointer?.setStrokeColor(ColorHueThumb.STROKE_COLOR_DEFAULT)


        selectedPosition = selectedColorPosition
        selectedPointer?.bringToFront()
        if (hsvColorList.size > 0) {
            colorChangeListener?.invoke(
                hsvColorList[selectedPosition].rgb,
                getEndColor(selectedPosition),
                selectedPosition,
                true
            )
        }
        selectedPointer?.performHapticFeedback(
            HapticFeedbackConstants.VIRTUAL_KEY
        )
    }

    /**
     * returns the current selected color in RGB format, or black when the muted second pointer is selected.
     *
     * @return RGB color value;
     */
    fun getCurrentColor(): Int {
        if (selectedPosition == 1 && thumbList[selectedPosition].thumbIsMuted
        ) {
            return Color.BLACK
        } else {
            return hsvColorList[selectedPosition].rgb
        }
    }

    fun selectedPosition() = selectedPosition

    /**
     * Keeps hue and saturation and forces value to 1. For example, a stored dark red (128, 0, 0)
     * yields (255, 0, 0).
     */
    private fun getEndColor(position: Int): Int {
        val hsv = HsvColor(hsvColorList[position].hue, hsvColorList[position].saturation, 1.0f)

        return hsv.rgb
    }

    /**
     * Replaces the selected entry with the wheel's hue and saturation but keeps its previous
     * value, so slider intensity survives color picks. Any exception, such as an index error on an
     * empty list, is logged and swallowed.
     */
    private fun onColorPointListener(thumbPosition: ColorHueWheel.ThumbPosition,newHsvColor : HsvColor) {
        try {
            Timber.e("[onColorPointListener] hue ${newHsvColor.hue} sat ${newHsvColor.saturation}  value ${newHsvColor.value}")

            if (hsvColorList.size!=0) {
                hsvColorList[selectedPosition] = HsvColor(newHsvColor.hue, newHsvColor.saturation, hsvColorList[selectedPosition].value)
            }

            updateSelectorColor(selectedPointer, newHsvColor.rgb, true)
            updatePointerLayoutParams(thumbPosition)
            colorChangeListener?.invoke(
                hsvColorList[selectedPosition].rgb,
                newHsvColor.rgb,
                selectedPosition,
                true
            )
        } catch (e: Exception) {
            Timber.e(e, "[onColorPointListener] failed to apply wheel color")
        }
    }


    /**
     * Moves the selected pointer to the new position: animated on tap, directly on move.
     */
    private fun updatePointerLayoutParams(params: ColorHueWheel.ThumbPosition) {
        selectedPointer?.let {
            when (actionType) {
                ACTION_TYPE.TYPE_TAP -> {
                    animateThumbOnTap(it.x, params.x, it.y, params.y)
                }
                ACTION_TYPE.TYPE_MOVE -> {
                    it.x = params.x
                    it.y = params.y
                }
                else -> {
                }
            }
        }
    }

    /**
     * to move pointer to a color radius on the color wheel.
     */
    private fun animateThumbOnTap(fromX: Float, toX: Float, fromY: Float, toY: Float) {
        val pvhX = PropertyValuesHolder.ofFloat("x", fromX, toX)
        val pvhY = PropertyValuesHolder.ofFloat("y", fromY, toY)
        val pvhZ = PropertyValuesHolder.ofFloat("scale", 1.0f, 1.35f)
        val animator: ValueAnimator? = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY, pvhZ)?.apply {
            duration = 200
            interpolator = DecelerateInterpolator()
        }

        animator?.addUpdateListener {
            selectedPointer?.apply {
                x = it.getAnimatedValue("x") as Float
                y = it.getAnimatedValue("y") as Float
                pivotY = this.measuredHeight.toFloat()
            }
        }
        animator?.start()
    }

    private var isPointInsideCircle = false

    /**
     * Lift animation from 1.0 to 1.35 over 150 ms, started on a down on the thumb or on the first
     * drag step and cancelled on ACTION_UP.
     */
    private val translateUp: ValueAnimator? =
        ObjectAnimator.ofFloat(1.0f, 1.35f)?.apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150
            addUpdateListener(TranslateUpUpdateListener(this, this@MultiHuePicker))

            addListener(
                TranslateUpAnimatorListener(
                    this, this@MultiHuePicker
                )
            )
        }

    /**
     * Drop animation from 1.35 back to 1.0 with a bounce, started on ACTION_UP when the thumb is
     * lifted.
     */
    private val translateDown: ValueAnimator? =
        ObjectAnimator.ofFloat(1.35f, 1.0f)?.apply {
            interpolator = BounceInterpolator()
            duration = 150
            addUpdateListener(
                TranslateDownUpdateListener(
                    this, this@MultiHuePicker
                )
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {

                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationCancel(p0: Animator) {

                }

                // Pins the pivot to the thumb bottom, sets the scale to the lifted size and clears
                // isAnimUp, so a later ACTION_UP does not start the drop again.
                override fun onAnimationStart(p0: Animator) {
                    selectedPointer?.run {
                        pivotY = selectedPointer!!.measuredHeight.toFloat()

                    }
                    selectedPointer?.setScale(1.35f, 1.35f, false)
                    isAnimUp = false
                }

            })
        }

    /**
     * True until the first drag step of a gesture; see the MOVE and UP branches.
     */
    private var needTocHeckPointerBounds = true
    private fun updateSelectorColor(
        pointer: ColorHueThumb?,
        color: Int,
        hasStroke: Boolean
    ) {
        // The content description comes from the selected entry, so this is meant for the selected
        // thumb.
        pointer?.run {
            setIndicatorColor(color)
            pointer.contentDescription = hsvColorList[selectedPosition].rgb.getHexString()
        }
    }

    private fun setSecondThumbToMute(
        color: Int,
        isMute: Boolean
    ) {
        // Always acts on thumb index 1; the MUTE description is set only when muting, and unmuting
        // leaves the description as it was.
        with(thumbList[1]) {
            thumbIsMuted = isMute
            if (isMute) {
                contentDescription = "MUTE"
            }
        }
    }

    /**
     * Expects 0..255; for example, 204 stores value 0.8 for the selected entry.
     */
    fun revokeMute(intensity: Int) {
        hsvColorList[selectedPosition].value = intensity / 255f
    }

    /**
     *   Sets the intensity of the selected color from the intensity bar.
     * */
    fun onSliderChanged(value: Int) {
        Timber.e("multi color onSliderChanged  intensity ${value}")
        hsvColorList[selectedPosition].value = value / 255f
        thumbList[selectedPosition].contentDescription =
            hsvColorList[selectedPosition].rgb.getHexString()
    }
}
