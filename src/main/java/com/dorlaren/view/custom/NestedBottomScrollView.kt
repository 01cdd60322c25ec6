package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/** Reports the height of its content each time a layout changes it. */
class NestedBottomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private var onNestedLayoutChange: ((Int) -> Unit)? = null
    private var lastContentHeight = -1

    fun setOnNestedLayoutChange(listener: (Int) -> Unit) {
        onNestedLayoutChange = listener
        lastContentHeight = -1
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val height = getChildAt(0)?.height ?: return
        if (height != lastContentHeight) {
            lastContentHeight = height
            onNestedLayoutChange?.invoke(height)
        }
    }
}
