/*
 * Maps animation progress to progress raised to the power 0.2.
 */
package com.daltanor.phonecooler.utils

import android.view.animation.Interpolator

class Ease() : Interpolator {

    override fun getInterpolation(input: Float): Float {
        // A small exponent front-loads motion: 0.5 maps to about 0.87.
        return getPowIn(input, 0.2)
    }

    private fun getPowIn(elapsedTimeRate: Float,pow:Double ): Float {
        return Math.pow(elapsedTimeRate.toDouble(), pow).toFloat()
    }
}
