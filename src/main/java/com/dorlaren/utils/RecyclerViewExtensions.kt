/*
 * Ties a SnapHelper to a RecyclerView and reports snap changes to a listener, and finds the
 * adapter position of the snapped item.
 */
package com.dorlaren.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorlaren.helper.OnSnapPositionChangeListener
import com.dorlaren.helper.SnapOnScrollListener

/**
 * Attaches the helper, then adds a scroll listener built from that same helper, the chosen
 * behavior and the callback.
 */
fun RecyclerView.attachSnapHelperWithListener(
    snapHelper: SnapHelper,
    behavior: SnapOnScrollListener.Behavior,
    onSnapPositionChangeListener: OnSnapPositionChangeListener
) {
    snapHelper.attachToRecyclerView(this)
    addOnScrollListener(SnapOnScrollListener(snapHelper, behavior, onSnapPositionChangeListener))
}

/** Adapter position of the snapped item, or RecyclerView.NO_POSITION when nothing is snapped. */
fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    // findSnapView gives null when there is no view to snap to, such as an empty list.
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}
