package com.dorlaren.view.hue

import android.animation.Animator
import android.animation.ValueAnimator

/** The thumb of the picker's selected colour (thumbs are tagged with their index). */
private fun MultiHuePicker.selectedThumb(): ColorHueThumb? =
    findViewWithTag<ColorHueThumb>(selectedPosition())

/** Scales the selected thumb from its bottom edge to the animator's value. */
private fun MultiHuePicker.scaleSelectedThumb(animator: ValueAnimator) {
    selectedThumb()?.apply {
        val scale = animator.animatedValue as Float
        pivotY = measuredHeight.toFloat()
        scaleX = scale
        scaleY = scale
    }
}

class TranslateUpUpdateListener(
    private val animator: ValueAnimator,
    private val picker: MultiHuePicker
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) = picker.scaleSelectedThumb(animator)
}

class TranslateDownUpdateListener(
    private val animator: ValueAnimator,
    private val picker: MultiHuePicker
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) = picker.scaleSelectedThumb(animator)
}

/** Marks the thumb as raised when the up animation starts, so the next release lowers it. */
class TranslateUpAnimatorListener(
    private val animator: ValueAnimator,
    private val picker: MultiHuePicker
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        picker.selectedThumb()?.setScale(1.35f, 1.35f, true)
        picker.isAnimUp = true
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
