package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The zone carousel; reports each scroll that comes to rest. */
class ZoneRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalCarouselRecyclerView(context, attrs, defStyleAttr) {

    fun setOnScrollSnap(listener: (RecyclerView) -> Unit) {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) listener(recyclerView)
            }
        })
    }
}
