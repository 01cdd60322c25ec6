/*
 * Lists the tap gestures, from a single press to tap-and-hold combinations, and gives each the
 * string resource used as its label.
 */
package com.daltanor.phonecooler.model

import com.daltanor.phonecooler.R

enum class TapEvent(val resourceLabel: Int) {
    SINGLETAP(R.string.single_press),
    DOUBLETAP(R.string.double_tap),
    TRIPLETAP(R.string.triple_tap),
    HOLD2SEC(R.string.hold_2_sec),
    TRIPLEHOLD(R.string.triple_tap_hold_2_sec),
    DOUBLEHOLD(R.string.double_tap_hold_2_sec)
}
