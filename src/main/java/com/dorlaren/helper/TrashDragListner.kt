package com.dorlaren.helper

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children

/**
 * Drop target for library colours: shows activeIcon while a drag hovers over it, reports a drop
 * and hides itself when the drag ends.
 */
class TrashDragListner(
    private val normalIcon: Int,
    private val activeIcon: Int,
    private val dropListener: DropListener
) : View.OnDragListener {

    interface DropListener {
        fun onDroped()
    }

    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> setIcon(v, activeIcon)
            DragEvent.ACTION_DRAG_EXITED -> setIcon(v, normalIcon)
            DragEvent.ACTION_DROP -> dropListener.onDroped()
            DragEvent.ACTION_DRAG_ENDED -> {
                setIcon(v, normalIcon)
                v.visibility = View.GONE
            }
        }
        return true
    }

    private fun setIcon(v: View, icon: Int) {
        val image = v as? ImageView ?: (v as? ViewGroup)?.children?.filterIsInstance<ImageView>()?.firstOrNull()
        image?.setImageResource(icon)
    }
}
