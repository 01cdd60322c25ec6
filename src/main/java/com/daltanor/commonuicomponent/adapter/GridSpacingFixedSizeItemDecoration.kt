/*
 * Lays out fixed-width items in a grid across a known parent width. It splits the leftover width
 * into equal gaps between columns and adds topSpacing above every row after the first.
 */
package com.daltanor.commonuicomponent.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

class GridSpacingFixedSizeItemDecoration(
    private val parentWidth: Int,
    private val spanCount: Int,
    private val itemSize: Int,
    private val topSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildLayoutPosition(view)
        val column = position % spanCount

        val spacing = if (spanCount > 1) (parentWidth - (itemSize * spanCount)) / (spanCount - 1) else 0

        Timber.e("[getItemOffsets] parentWidth=$parentWidth column=$column spacing=$spacing mSpanCount=$spanCount mItemSize=$itemSize position=$position")

        // For example, width 1000, 3 spans and size 300 give spacing 50, and column 1 gets left 16
        // and right 17.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount

        if (position >= spanCount) {
            outRect.top = topSpacing
        }
    }

}
