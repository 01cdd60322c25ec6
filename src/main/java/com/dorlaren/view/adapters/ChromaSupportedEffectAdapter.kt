package com.dorlaren.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.ChromaZone
import com.dorlaren.view.fragments.ChromaPickerFragment
import com.google.android.material.textview.MaterialTextView

/**
 * The zone carousel. It shows the enabled zones only, so its positions index the enabled-only
 * list; hidePosition / enablePosition take an index into the full zone list.
 */
class ChromaSupportedEffectAdapter(private val fragment: ChromaPickerFragment) :
    RecyclerView.Adapter<ChromaSupportedEffectAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvZoneName: MaterialTextView = view.findViewById(R.id.tvZoneName)
    }

    private var zones: List<ChromaZone> = emptyList()
    private var selectedPosition = 0

    private val shownZones get() = zones.filter { it.isEnabled }

    fun setItems(list: List<ChromaZone>) {
        zones = list
        notifyDataSetChanged()
    }

    fun changeSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun hidePosition(index: Int) = setZoneEnabled(index, false)

    fun enablePosition(index: Int) = setZoneEnabled(index, true)

    private fun setZoneEnabled(index: Int, enabled: Boolean) {
        zones.getOrNull(index)?.isEnabled = enabled
        notifyDataSetChanged()
    }

    override fun getItemCount() = shownZones.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ck_item_zone, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvZoneName.text = shownZones[position].title
        holder.tvZoneName.isSelected = position == selectedPosition
        holder.tvZoneName.alpha = if (position == selectedPosition) 1f else 0.5f
        holder.itemView.setOnClickListener {
            fragment.requireView().findViewById<RecyclerView>(R.id.rvSupportedEffects)
                .smoothScrollToPosition(holder.bindingAdapterPosition)
        }
    }
}
