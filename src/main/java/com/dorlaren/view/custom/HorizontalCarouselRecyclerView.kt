package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Horizontal list whose items can all be scrolled to the centre; items shrink with their distance
 * from it.
 */
open class HorizontalCarouselRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun initialize(newAdapter: Adapter<*>) {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = newAdapter
        clipToPadding = false
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = scaleChildren()
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val child = getChildAt(0) ?: return
        // Side padding of half the free width lets the first and last items reach the centre.
        val side = ((width - child.width) / 2).coerceAtLeast(0)
        if (side != paddingStart) post { setPaddingRelative(side, paddingTop, side, paddingBottom) }
        scaleChildren()
    }

    private fun scaleChildren() {
        val center = width / 2f
        children.forEach {
            val distance = abs(it.left + it.width / 2f - center) / width
            val scale = 1f - 0.3f * distance.coerceAtMost(1f)
            it.scaleX = scale
            it.scaleY = scale
        }
    }
}
