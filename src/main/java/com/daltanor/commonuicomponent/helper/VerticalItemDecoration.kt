package com.daltanor.commonuicomponent.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves divHeight pixels below every item but the last.
 */
class VerticalItemDecoration(private val divHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != state.itemCount - 1) {
            outRect.bottom = divHeight
        }
    }
}
