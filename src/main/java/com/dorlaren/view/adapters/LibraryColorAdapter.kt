package com.dorlaren.view.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R

/**
 * The colour library grid: listSize slots, first the add button (the wide first item when
 * has7color), then the mute button when hasMute, then the library colours, newest first. The
 * colours list is edited in place, so the caller's list always holds the library.
 */
class LibraryColorAdapter(
    private val context: Context,
    private val colors: ArrayList<Int>,
    private val listSize: Int,
    private val hasMute: Boolean,
    private val has7color: Boolean
) : RecyclerView.Adapter<LibraryColorAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onLongClick(view: View)
        fun onClick(color: Int, position: Int)
        fun onAudio(position: Int)
        fun onMute(position: Int)
        fun onAdd(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivLibColor: AppCompatImageView = view.findViewById(R.id.ivLibColor)
    }

    private var listener: OnItemClickListener? = null
    private val fixedCount = if (hasMute) 2 else 1
    private val colorSlots = listSize - fixedCount
    private var draggedIndex = -1

    /** The mute button is active only while this is true. */
    var enableMute = false
        set(value) {
            field = value
            if (hasMute) notifyItemChanged(1)
        }

    fun setClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /** Adds the colour at the front; the oldest colour drops out when the library is full. */
    fun insert(color: Int) {
        colors.add(0, color)
        while (colors.size > colorSlots) colors.removeAt(colors.size - 1)
        notifyDataSetChanged()
    }

    /** Removes the colour last long-pressed (the one being dragged). */
    fun remove() {
        if (draggedIndex in colors.indices) colors.removeAt(draggedIndex)
        draggedIndex = -1
        notifyDataSetChanged()
    }

    override fun getItemCount() = listSize

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.ck_item_library_color, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = holder.ivLibColor
        image.visibility = View.VISIBLE
        image.alpha = 1f
        image.imageTintList = null
        image.setOnLongClickListener(null)
        when {
            position == 0 -> {
                image.setImageResource(R.drawable.ck_ic_add)
                image.setOnClickListener { listener?.onAdd(holder.bindingAdapterPosition) }
            }
            hasMute && position == 1 -> {
                image.setImageResource(R.drawable.ck_ic_cw_mute)
                image.alpha = if (enableMute) 1f else 0.3f
                image.setOnClickListener { if (enableMute) listener?.onMute(holder.bindingAdapterPosition) }
            }
            position - fixedCount < colors.size -> {
                val index = position - fixedCount
                image.setImageResource(R.drawable.ck_ic_library_color)
                image.imageTintList = ColorStateList.valueOf(colors[index])
                image.setOnClickListener { listener?.onClick(colors[index], holder.bindingAdapterPosition) }
                image.setOnLongClickListener {
                    val current = listener ?: return@setOnLongClickListener false
                    draggedIndex = index
                    current.onLongClick(it)
                    true
                }
            }
            else -> {
                image.visibility = View.INVISIBLE
                image.setOnClickListener(null)
            }
        }
    }
}
