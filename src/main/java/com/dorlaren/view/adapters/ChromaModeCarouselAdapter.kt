/*
 * Shows a zone's lighting modes as a row of icons in the picker's rvChromaModes list. The adapter
 * keeps its own list, which updateList replaces whole, and a tapped icon scrolls that list.
 */
package com.dorlaren.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.view.fragments.ChromaPickerFragment

/** The modes of the zone as icons; tapping one scrolls it to the centre, where it snaps. */
class ChromaModeCarouselAdapter(private val fragment: ChromaPickerFragment) :
    RecyclerView.Adapter<ChromaModeCarouselAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivChromaMode: AppCompatImageView = view.findViewById(R.id.ivChromaMode)
    }

    private val modes = ArrayList<ChromaKitMode>()

    /**
     * Copies the items, so later changes to the caller's list show only after the next updateList;
     * the full refresh redraws every row.
     */
    fun updateList(list: List<ChromaKitMode>) {
        modes.clear()
        modes.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = modes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ck_item_chroma_mode, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mode = modes[position]
        // Only the normal-state icon is bound here.
        holder.ivChromaMode.setImageResource(mode.icNormalState)
        holder.ivChromaMode.contentDescription = mode.chromaName
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it stays correct if rows have moved since
            // binding.
            fragment.requireView().findViewById<RecyclerView>(R.id.rvChromaModes)
                .smoothScrollToPosition(holder.bindingAdapterPosition)
        }
    }
}
