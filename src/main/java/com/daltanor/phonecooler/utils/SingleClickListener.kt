/*
 * Wraps a click callback and drops clicks arriving within one second of the last accepted click.
 */
package com.daltanor.phonecooler.utils

import android.os.SystemClock
import android.view.View

class SingleClickListener( private val onSingleClick: (View) -> Unit) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    private var defaultInterval = 1000

    override fun onClick(v: View?) {
        // Ignored clicks do not move the timer: an accept at 5000 ms followed by taps at 5600 and
        // 6100 accepts only the tap at 6100.
        if ((SystemClock.elapsedRealtime() - lastTimeClicked) < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        v?.let { onSingleClick(it) }
    }
}
