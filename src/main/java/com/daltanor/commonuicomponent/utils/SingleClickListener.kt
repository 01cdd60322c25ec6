package com.daltanor.commonuicomponent.utils

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks arriving within [delay] ms of the last handled one.
 */
class SingleClickListener(
    private var delay: Int = 1000,
    private val onSingleClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        // The window counts from the last handled click, so ignored clicks don't extend it.
        // elapsedRealtime is unaffected by wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < delay)
            return
        else
            lastClickTime = SystemClock.elapsedRealtime()

        v?.let { onSingleClick(it) }
    }
}
