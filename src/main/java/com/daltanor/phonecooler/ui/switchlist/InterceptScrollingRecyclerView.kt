package com.daltanor.phonecooler.ui.switchlist

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class InterceptScrollingRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    )


    /**
     * While true, onInterceptTouchEvent never takes a gesture away from a child, so a drag
     * starting on a child stays with that child.
     */
    var swipeFrozen = false

    /**
     * Intercepts touch events unless swiping is frozen.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        //return false if we are trying to lock this recyclerview in place
        return if (swipeFrozen) {
            false
        }
        //otherwise return super's implementation of this method
        else {
            super.onInterceptTouchEvent(e)
        }
    }
}
