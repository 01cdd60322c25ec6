/*
 * Reverses child drawing order, so with 5 children index 0 draws child 4 last, on top.
 */
package com.daltanor.phonecooler.utils

import androidx.recyclerview.widget.RecyclerView

class BackwardsDrawingOrderCallback : RecyclerView.ChildDrawingOrderCallback {

    override fun onGetChildDrawingOrder(childCount: Int, index: Int): Int {
        return childCount - index -1
    }
}
