/*
 * Builds cubic Bezier interpolators from fixed control points.
 */
package com.daltanor.phonecooler.utils

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Each array holds x1, y1, x2, y2. Because the y values lie outside 0..1, the curve dips below the
 * start and rises past the end before settling at 1.
 */
private val ease = floatArrayOf(0.92f, -2f, 0f, 2f)
private val easeGlass = floatArrayOf(0.92f, -1f, 0f, 2f)

fun cubicBezier(): Interpolator = PathInterpolatorCompat.create(ease[0], ease[1], ease[2], ease[3])

fun cubicBezierGlass(): Interpolator = PathInterpolatorCompat.create(easeGlass[0], easeGlass[1], easeGlass[2], easeGlass[3])
