/*
 * Shows a list of BottomSheetListItem entries as rows with a title, a selection mark and an
 * optional icon, and reports taps on rows that are not already selected through onItemItemClick.
 * Rows read itemlist both when bound and when tapped, so setListItems replaces the list and
 * redraws every row.
 */
package com.daltanor.phonecooler.ui.ui.bottomSheetList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import kotlinx.android.synthetic.main.item_bottom_sheet_list.view.*

class BottomSheetListAdapter(
    private val context: Context,
    var itemlist: List<BottomSheetListItem>
) : RecyclerView.Adapter<BottomSheetListAdapter.ViewHolder>() {

    // Called with the adapter position and the tapped item; while it is null, taps are dropped.
    var onItemItemClick: ((position: Int, item: BottomSheetListItem) -> Unit)? = null


    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setSingleOnClickListener {
                // adapterPosition is -1 while a holder has no position, for example during a
                // removal, and getOrNull turns that into null, so the tap is ignored.
                val position = adapterPosition
                itemlist.getOrNull(position)?.let {
                    // Tapping the row that is already selected does nothing, so the callback only
                    // fires for a change of choice.
                    if (!it.isSelected) {
                        onItemItemClick?.invoke(position, it)
                    }
                }

            }
        }

        fun populate(item: BottomSheetListItem) {
            view.tvSettingsTitle.text = item.title
            view.ivSelectedIcon.isVisible = item.isSelected

            // Any positive resource id shows the icon, and 0 or less hides the view, so a recycled
            // row never keeps the icon of an earlier item.
            if (item.resourceIcon > 0) {
                view.icon.isVisible = true
                view.icon.setImageResource(item.resourceIcon)
            } else {
                view.icon.isVisible = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_bottom_sheet_list,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.populate(itemlist[position])
    }

    fun setListItems(items: List<BottomSheetListItem>) {
        itemlist = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemlist.size
    }
}
