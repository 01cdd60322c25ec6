/*
 * A RecyclerView adapter that shows OptionItem rows in one of four layouts, chosen from each
 * item's flags, and reports clicks and switch toggles to callbacks set by its owner. Each bound
 * row stores its item in the view tag, so the listeners attached once in the holders read the
 * current item when an event happens. addWithPriority and removeFeature search the list by
 * Features ordinal and expect it in ascending order. The shared ignoreEvents flag mutes the
 * normal-row switch callback, both while a row is being bound and for the timed windows that the
 * ignore methods open.
 */
package com.daltanor.phonecooler.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonuicomponent.custom.RazerSwitch
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.Features
import com.daltanor.phonecooler.model.OptionItem
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeOptionAdapter(
    private var items: ArrayList<OptionItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder matches to a layout and
     * holder class.
     */
    private var TYPE_NORMAL = 0
    private val TYPE_CHROMA = 1
    private val TYPE_THX = 2
    private val TYPE_BUY_FILTERS = 3
    private var selectedPosition = 0

    @Volatile
    var ignoreEvents = false

    /**
     * Called with the tagged item for row clicks from ItemHolder, ItemChromaHolder and
     * ItemFilterHolder.
     */
    var onItemClick: ((OptionItem) -> Unit)? = null
    var onItemSwitch: ((OptionItem) -> Unit)? = null
    var onItemThxSwitch: ((isThxSwitchChecked: Boolean, OptionItem) -> Unit)? = null
    /**
     * Receives the new list size after addWithPriority or removeFeature changes the list; add does
     * not call it.
     */
    var onDashboardItemAddedRemoved: ((Int) -> Unit)? = null

    /**
     * Appends to the end whatever its ordinal and redraws the whole list, so later ordinal
     * searches can stop early and miss items added here.
     */
    fun add(addItem: OptionItem) {
        items.add(addItem)
        notifyDataSetChanged()
    }

    /**
     * The scan finds the first item whose ordinal is equal to or greater than the new one. With
     * ordinals [1, 3, 5], adding 4 stops at 5 with index 2 and inserts there to give [1, 3, 4, 5].
     * Adding 3 finds a match at index 1. Adding 7 runs to the end, so index equals size and the
     * item is appended.
     */
    fun addWithPriority(addItem: OptionItem) {
        var exist = false
        var index = 0
        for (i in items) {
            if (i.id.ordinal > addItem.id.ordinal) break;
            if (i.id.ordinal == addItem.id.ordinal) {
                exist = true;
                break
            }
            index++
        }
        // An existing TUTORIAL or TOUCH_MAPPING row is left unchanged, and the method returns
        // without notifying or calling the size callback.
        if (exist) {
            when (addItem.id) {
                Features.TUTORIAL, Features.TOUCH_MAPPING, -> return
                else -> {}
            }
        }
        if (exist) {
            // Removing and then inserting at the same index replaces the row in place, keeping the
            // size and the position of its neighbours.
            items.removeAt(index)
            items.add(index, addItem)
            notifyItemChanged(index)
        } else {
            items.add(index, addItem)
            notifyItemInserted(index)
        }
        onDashboardItemAddedRemoved?.invoke(items.size)
    }

    /**
     * When several flags are set, isThx wins over isBuyFilters, which wins over isChromaDownLoad.
     * For example, an item with both isChromaDownLoad and isThx set gets TYPE_THX.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!items[position].isChromaDownLoad && !items[position].isThx && !items[position].isBuyFilters) {
            TYPE_NORMAL
        } else {
            if (items[position].isThx) {
                TYPE_THX
            } else if (items[position].isBuyFilters) {
                TYPE_BUY_FILTERS
            } else {
                TYPE_CHROMA
            }
        }
    }

    /**
     * Any type code other than the four known ones falls back to the normal options layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            ItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_options, parent, false)
            )
        } else {
            if (viewType == TYPE_CHROMA) {
                ItemChromaHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_download_chroma, parent, false)
                )
            } else if (viewType == TYPE_THX) {
                ItemThxHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_options_thx, parent, false)
                )
            } else if (viewType == TYPE_BUY_FILTERS) {
                ItemFilterHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_options_filters, parent, false)
                )
            } else {
                ItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_home_options, parent, false)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are recycled, so the tag is rewritten on every bind. The listeners set in the
        // holder constructors rely on it to find the row's current item.
        holder.itemView.tag = items[position]
        if (holder is ItemHolder) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivOptionLeft)
                .setImageResource(items[position].optionImage)
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitle).text =
                items[position].optionTitle
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionDescription).text =
                items[position].optionDescription
            // An empty description is removed from the layout instead of leaving a blank line.
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionDescription).visibility =
                if (items[position].optionDescription.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // The switch is hidden when isSwitchEnabled is false, but its checked value is still
            // written below.
            holder.itemView.findViewById<RazerSwitch>(R.id.switchRight).visibility =
                if (!items[position].isSwitchEnabled) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // This can fire the ItemHolder switch listener, so ignoreEvents is held set while the
            // value is written and then restored, and binding does not call onItemSwitch.
            val previousIgnoreEvents = ignoreEvents
            ignoreEvents = true
            holder.itemView.findViewById<RazerSwitch>(R.id.switchRight).isChecked =
                items[position].isSwitchChecked
            ignoreEvents = previousIgnoreEvents
            // The checked state also sets the row's look: full opacity and a white title when on,
            // half opacity and the dimmed colour when off.
            if (items[position].isSwitchChecked) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivOptionLeft).alpha = 1.0f
                holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitle).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context, R.color.colorWhite
                    )
                )
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivOptionLeft).alpha = 0.5f
                holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitle).setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context, R.color.colorWhite50
                    )
                )
            }
        } else if (holder is ItemChromaHolder) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivOptionLeft)
                .setImageResource(items[position].optionImage)
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitle).text =
                items[position].optionTitle
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionDescription).text =
                items[position].optionDescription
        } else if (holder is ItemThxHolder) {
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitleForHeight).text =
                items[position].optionTitle
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionDescriptionForHeight).text =
                items[position].optionDescription
            // The ignoreEvents guard used for the normal row is not applied here, and the THX
            // listener does not check that flag either.
            holder.itemView.findViewById<RazerSwitch>(R.id.switchRight).isChecked =
                items[position].isThxSwitchChecked
        } else if (holder is ItemFilterHolder) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivOptionLeft)
                .setImageResource(items[position].optionImage)
            holder.itemView.findViewById<MaterialTextView>(R.id.tvOptionTitle).text =
                items[position].optionTitle
        }

        // Logs every bind at error level with its position.
        Log.e("Homeadapter ", "onBindViewHolder $position")

    }

    /**
     * Uses the same ordinal scan as addWithPriority. With ordinals [1, 3, 5], removing 3 deletes
     * index 1. Removing 4 stops at 5 with nothing found, so nothing is notified and the size
     * callback is not called.
     */
    fun removeFeature(eqSettings: Features) {
        var exist = false
        var index = 0
        for (i in items) {
            if (i.id.ordinal > eqSettings.ordinal) break;
            if (i.id.ordinal == eqSettings.ordinal) {
                exist = true;
                break
            }
            index++
        }
        if (exist) {
            items.removeAt(index)
            notifyItemRemoved(index)
            onDashboardItemAddedRemoved?.invoke(items.size)
        }
    }

    /**
     * Listeners are attached once per holder and look up the item through the tag when the event
     * fires, not when they are attached.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                try {
                    Log.e("Homeadapter ", "setOnClickListener $adapterPosition")
                    // Any exception here, such as a tag that is not an OptionItem, is swallowed
                    // and the click does nothing.
                    val item = it.tag as OptionItem
                    // Rows with a visible switch only open on click for chroma, lighting, smart link and fan speed
                    if (it.findViewById<RazerSwitch>(R.id.switchRight).visibility == View.VISIBLE && item.id != Features.CHROMA_SETTINGS &&
                        item.id != Features.SMART_LINK && item.id != Features.LIGHTING_SETTINGS && !item.id.name.contains(
                            "CHROMA"
                        ) && item.id != Features.FAN_SPEED
                    ) {
                        // The name check lets through any Features constant whose name contains
                        // CHROMA, besides the constants listed by name.
                        return@setOnClickListener
                    }
                    onItemClick?.invoke(item)

                } catch (e: Exception) {
                }
            }
            itemView.findViewById<RazerSwitch>(R.id.switchRight)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    try {
                        // Because this check comes first, muted toggles also leave the model's
                        // isSwitchChecked unchanged, so the view and the model can differ until
                        // the next bind.
                        if (ignoreEvents) return@setOnCheckedChangeListener
                        Log.e("Homeadapter ", "setOnCheckedChangeListener $adapterPosition")
                        val item = itemView.tag as OptionItem
                        // The model is updated before the callback so the callback and later
                        // rebinds see the new state. The callback runs only when the switch is
                        // enabled, though the state is stored either way.
                        item.isSwitchChecked = isChecked
                        if (item.isSwitchEnabled) {
                            onItemSwitch?.invoke(item)
                        }


                    } catch (e: Exception) {

                    }
                }
        }
    }

    inner class ItemThxHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<RazerSwitch>(R.id.switchRight).setOnCheckedChangeListener { button, isChecked ->
                Log.i("HomeOptionAdapter ", "[ItemThxHolder] THX init")
                try {
                    // Passes the new state with the tagged item but does not write it to
                    // isThxSwitchChecked. Failures are printed rather than rethrown.
                    this@HomeOptionAdapter.onItemThxSwitch?.invoke(isChecked, this.itemView.tag as OptionItem)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Chroma-download rows forward every click to onItemClick, with none of the switch-based
     * filtering that ItemHolder applies.
     */
    inner class ItemChromaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setSingleOnClickListener {
                val item = it.tag as OptionItem
                onItemClick?.invoke(item)
            }
        }
    }

    /**
     * Buy-filters rows forward clicks to onItemClick in the same way as chroma rows.
     */
    inner class ItemFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setSingleOnClickListener {
                val item = it.tag as OptionItem
                onItemClick?.invoke(item)
            }
        }
    }

    /**
     * Sets the flag at once, then waits on the IO dispatcher and clears it on Main. Each window
     * clears the flag without checking for others, so overlapping windows cut each other short.
     * For example, calling this at 0 s and the 100 ms version at 0.5 s unmutes events at 0.6 s,
     * not at 1 s.
     */
    fun ignreToggleEventFor1sec() {
        ignoreEvents = true
        GlobalScope.launch(Dispatchers.IO) {
            delay(1000)
            withContext(Dispatchers.Main) {
                ignoreEvents = false
            }
        }
    }

    /**
     * Same window as above, lasting 500 ms.
     */
    fun ignoreToggleEventsFor500Ms() {
        ignoreEvents = true
        GlobalScope.launch(Dispatchers.IO) {
            delay(500)
            withContext(Dispatchers.Main) {
                ignoreEvents = false
            }
        }
    }

    /**
     * Same window as above, lasting 300 ms.
     */
    fun ignoreToggleEventsFor300Ms() {
        ignoreEvents = true
        GlobalScope.launch(Dispatchers.IO) {
            delay(300)
            withContext(Dispatchers.Main) {
                ignoreEvents = false
            }
        }
    }

    /**
     * Same window as above, lasting 100 ms.
     */
    fun ignoreToggleEventsFor100Ms() {
        ignoreEvents = true
        GlobalScope.launch(Dispatchers.IO) {
            delay(100)
            withContext(Dispatchers.Main) {
                ignoreEvents = false
            }
        }
    }
}
