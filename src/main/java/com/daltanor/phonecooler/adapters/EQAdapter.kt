/*
 * Shows each EQSettings entry as a button in a RecyclerView row, labelled with the string resource
 * that the entry names, and passes the tapped row's entry to the onItemClick callback.
 */
package com.daltanor.phonecooler.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.model.EQSettings
import com.daltanor.phonecooler.utils.setSingleOnClickListener

class EQAdapter(var items: List<EQSettings>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((EQSettings) -> Unit)? = null
    private var selectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_eq, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder.itemView.findViewById<RazerButton>(R.id.btEQ)
        // resourceName is used as a string resource id, so it must be a valid id or getString
        // throws.
        item.text = holder.itemView.context.getString(items[position].resourceName)
        Log.e("onBindViewHolder", "value ${items[position].value}")
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once, when the holder is created, so the position is read at tap
            // time. NO_POSITION, which occurs while a row is being removed or the data is reset,
            // is skipped so that items is never indexed with -1.
            itemView.setSingleOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(items[position])
            }
        }
    }
}
