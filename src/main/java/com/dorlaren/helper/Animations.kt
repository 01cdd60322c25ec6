/*
 * Builds shared-element transitions that move, resize and transform the given views together,
 * eased by cubicPath. The enter transition runs for 400 ms and the exit for 300 ms.
 */
package com.dorlaren.helper

import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.Transition
import android.transition.TransitionSet
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/** Cubic bezier easing used by the picker's slide and shared-element animations. */
val cubicPath: Interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f)

fun chromaElementEnterTransition(vararg ids: Int): Transition = sharedElementTransition(400, ids)

fun chromaElementExitTransition(vararg ids: Int): Transition = sharedElementTransition(300, ids)

/**
 * Only the views whose ids are passed are targeted. With no ids, addTarget is never called, and
 * the set then applies to every view.
 */
private fun sharedElementTransition(durationMs: Long, ids: IntArray): Transition =
    TransitionSet().apply {
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
        addTransition(ChangeImageTransform())
        ids.forEach { addTarget(it) }
        duration = durationMs
        interpolator = cubicPath
    }
