/*
 * Feeds a settings list into a RecyclerView that mixes section-title rows and setting rows, with
 * getItemViewType choosing each row's layout from the item's id. onCreateViewHolder builds a
 * TitleBinding or an ItemHolder to match, and onBindViewHolder passes the item at that position to
 * the holder's bindData. The adapter edits the list in place through removeItem and addOrUpdate,
 * and each sends its own change notice. User taps and switch toggles are reported through the
 * onItemClick and onItemToggle callbacks.
 */
package com.daltanor.phonecooler.adapters

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import com.daltanor.commonuicomponent.custom.RazerButton
import com.daltanor.commonuicomponent.custom.RazerSwitch
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.SettingsData
import com.daltanor.phonecooler.utils.SETTINGS_DEVICE_TITLE
import com.daltanor.phonecooler.utils.SETTINGS_GENERAL_TITLE
import com.daltanor.phonecooler.utils.SETTINGS_OTHER_DEVICE_TITLE
import com.daltanor.phonecooler.utils.SortSettings

class SettingsAdapter(var items: ArrayList<SettingsData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called with the row's item both for a tap on the row and for a tap on its btForgot button,
     * so the listener cannot tell the two apart.
     */
    var onItemClick: ((SettingsData) -> Unit)? = null
    /**
     * Called with the row's item and the switch's checked state, read right after the tap.
     */
    var onItemToggle: ((SettingsData, Boolean) -> Unit)? = null
    private var TYPE_TITLE = 0
    private val TYPE_ITEM = 1
    private var selectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // viewType comes from getItemViewType, so title rows get ui_item_settings_title and all
        // other rows get item_settings.
        if (viewType == TYPE_TITLE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ui_item_settings_title, parent, false)
            holder = TitleBinding(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false)
            holder = ItemHolder(view)
        }
        return holder
    }

    /**
     * Removes only the first item with a matching id and animates just that row; an unknown id
     * changes nothing.
     */
    fun removeItem(itemId: Int) {
        val index =
            items.indexOfFirst { it.id == itemId }
        if (index != -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Replaces an item with the same id in place, or else appends the item and re-sorts the list.
     * With ids 10, 20 and 30, an update for id 20 replaces index 1 and refreshes row 1 only. A new
     * id 25 is appended at index 3, and SortSettings then decides its final place.
     */
    fun addOrUpdate(settingsItem: SettingsData) {
        var find = false
        var position = -1
        // The loop does not stop at a match, so with duplicate ids the last match is the one
        // replaced.
        items.forEachIndexed { index, it ->
            if (it.id == settingsItem.id) {
                Log.e("before forEachIndexed", " ${it.id} ${it.settingsTitle}")
                find = true
                position = index
            }
        }
        if (find) {
            items.removeAt(position)
            items.add(position, settingsItem)
            notifyItemChanged(position)
        } else {
            items.add(settingsItem)
            items.sortWith(SortSettings())
            // A full refresh is sent because sorting can move any row, so a single insert notice
            // would not match the new order.
            notifyDataSetChanged()
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleBinding) {
            val item = items[position]
            holder.bindData(item, position)
        } else if (holder is ItemHolder) {
            val item = items[position]
            holder.bindData(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val data = items[position]
        // The three title ids use the title layout; every other id uses the item layout.
        return if (data.id == SETTINGS_DEVICE_TITLE || data.id == SETTINGS_OTHER_DEVICE_TITLE || data.id == SETTINGS_GENERAL_TITLE) {
            TYPE_TITLE
        } else {
            TYPE_ITEM
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setSingleOnClickListener {
                // Read at tap time because the holder is reused for other positions. NO_POSITION
                // is skipped so that items is never indexed with -1.
                val position = absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(items[position])
            }
            // This is a click listener, not a change listener, so setting isChecked in bindData
            // does not call onItemToggle; only a user tap does.
            itemView.findViewById<RazerSwitch>(R.id.switchRight).setOnClickListener {
                onItemToggle?.invoke(
                    items[absoluteAdapterPosition],
                    itemView.findViewById<RazerSwitch>(R.id.switchRight).isChecked
                )
            }
            itemView.findViewById<RazerButton>(R.id.btForgot).setOnClickListener {
                onItemClick?.invoke(items[absoluteAdapterPosition])
            }

        }

        /**
         * Sets every view on each bind, because a reused holder may still show the previous item's
         * state.
         */
        fun bindData(item: SettingsData) {
            itemView.findViewById<MaterialTextView>(R.id.tvSettingsTitle).text = item.settingsTitle
            itemView.findViewById<AppCompatImageView>(R.id.ivOptionRight)
                .setImageResource(item.settingsNavImage)

            // A null or empty subtitle or description hides its text view, so the view takes no
            // space.
            itemView.findViewById<MaterialTextView>(R.id.tvSettingsSubTitle).visibility =
                if (item.settingsSubTitle.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            itemView.findViewById<MaterialTextView>(R.id.tvSettingsSubTitle).text =
                item.settingsSubTitle

            itemView.findViewById<MaterialTextView>(R.id.tvSettingsDes).visibility =
                if (item.settingsDescription.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            itemView.findViewById<MaterialTextView>(R.id.tvSettingsDes).text =
                item.settingsDescription

            itemView.findViewById<RazerSwitch>(R.id.switchRight).visibility =
                if (item.isSwitchEnabled) View.VISIBLE else View.GONE
            itemView.findViewById<RazerSwitch>(R.id.switchRight).isChecked = item.isSwitchChecked

            // The right image shows only when the switch is hidden and no button is shown. A
            // visible switch gives GONE, a hidden switch with showButton gives GONE, and a hidden
            // switch without showButton gives VISIBLE. This step reads the switch visibility set
            // just above, so it must stay after that step.
            itemView.findViewById<AppCompatImageView>(R.id.ivOptionRight).visibility =
                if (itemView.findViewById<RazerSwitch>(R.id.switchRight).visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    if (item.showButton) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

            itemView.findViewById<RazerButton>(R.id.btForgot).visibility =
                if (item.showButton) View.VISIBLE else View.GONE

            // An empty buttonText leaves the button's current text unchanged.
            if (item.buttonText.isNotEmpty()) {
                itemView.findViewById<RazerButton>(R.id.btForgot).text = item.buttonText
            }

            // -1 means no tint; any other value colours both the outline and the label.
            if (item.buttonTint != -1) {
                itemView.findViewById<RazerButton>(R.id.btForgot).strokeColor =
                    ColorStateList.valueOf(item.buttonTint)
                itemView.findViewById<RazerButton>(R.id.btForgot).setTextColor(item.buttonTint)
            }
        }
    }

    inner class TitleBinding(private val view: View) : RecyclerView.ViewHolder(view) {
        val txtView: TextView = view.findViewById(R.id.tv_device_name)

        fun bindData(item: SettingsData, position: Int) {
            // An other-devices title below the first row gets the _32dp top margin. Every other title, and
            // any title in the first row, gets _40dp. The left margin is _16dp in both cases.
            if (item.id == SETTINGS_OTHER_DEVICE_TITLE && position != 0) {
                txtView.layoutParams = getItemLayoutParams(
                    txtView.resources.getDimensionPixelSize(R.dimen._16dp),
                    txtView.resources.getDimensionPixelSize(R.dimen._32dp)
                )
            } else {
                txtView.layoutParams = getItemLayoutParams(
                    txtView.resources.getDimensionPixelSize(R.dimen._16dp),
                    txtView.resources.getDimensionPixelSize(R.dimen._40dp)
                )
            }

            txtView.text = item.settingsTitle
            // Tags the row's view with the title view type, which is 0.
            view.tag = TYPE_TITLE
        }
    }

    /**
     * Builds full-width, content-height params with the given margins. Any margin left out is 0,
     * and every call shown leaves bottomMargin at 0.
     */
    private fun getItemLayoutParams(
        lefMargin: Int = 0,
        topMargin: Int = 0,
        bottomMargin: Int = 0
    ): LinearLayoutCompat.LayoutParams {
        return LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ).apply {
            this.bottomMargin = bottomMargin
            this.topMargin = topMargin
            this.leftMargin = lefMargin
        }
    }
}
