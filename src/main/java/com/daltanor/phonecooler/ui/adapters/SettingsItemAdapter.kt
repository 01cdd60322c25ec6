/*
 * RecyclerView adapter that lists SettingsItem rows, each with a name and an icon shown only for
 * selected items. Binding writes each item's index and records the position of the selected row in
 * lastCheckedPos. A tap forwards the row's item to the registered OnItemClick unless that row is
 * the recorded checked position. The adapter never changes isSelected itself, so a new selection
 * shows only after the items are updated and rebound, for instance through replaceAll.
 */
package com.daltanor.phonecooler.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.daltanor.phonecooler.utils.setSingleOnClickListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.SettingsItem

class SettingsItemAdapter(
    private var itemlist: ArrayList<SettingsItem>
) : RecyclerView.Adapter<SettingsItemAdapter.ViewHolder>() {

    private var onItemItemClick: OnItemClick? = null
    /**
     * -1 means no selected row has been bound yet; the value changes only on bind or through
     * setLastCheckedPos.
     */
    private var lastCheckedPos: Int = -1


    fun getLastCheckedPos(): Int {
        return lastCheckedPos
    }

    fun setLastCheckedPos(lastCheckedPos: Int) {
        this.lastCheckedPos = lastCheckedPos
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_common, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemlist.size
    }


    /**
     * Clears and refills, in place, the list passed to the constructor, so the caller's ArrayList
     * changes as well.
     */
    fun replaceAll(items: List<SettingsItem>) {
        itemlist.clear()
        itemlist.addAll(items)
        notifyDataSetChanged()
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       itemlist[position].index = position
        holder.nameText.text = itemlist[position].name
        holder.iconSelected.visibility =  if(itemlist[position].isSelected) View.VISIBLE else View.GONE
        if (itemlist[position].isSelected) {
            lastCheckedPos = position
        }

        // The handler keeps the position from bind time, and that position is the one compared
        // with lastCheckedPos.
        holder.itemView.setSingleOnClickListener {
            if(lastCheckedPos == position) {
                return@setSingleOnClickListener
            }
            onItemItemClick?.onItemClicked(itemlist[position])



        }
    }
    fun setSingleOnClickListener(onItemClick: OnItemClick) {
        this.onItemItemClick = onItemClick
    }

    interface OnItemClick {
        fun onItemClicked(index: SettingsItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var nameText: TextView = view.findViewById<AppCompatTextView>(R.id.tvName)
        var iconSelected: ImageView = view.findViewById<AppCompatImageView>(R.id.ivSelected)


    }
}
