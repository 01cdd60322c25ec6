/*
 * Builds a vertical stack of centered horizontal rows of preset buttons from a list of EQSettings
 * and keeps one button marked as selected. addItems clears any earlier buttons, reorders the
 * caller's list in place, inflates one button per preset and passes each to addItemView, which
 * decides whether the button opens a new row. Selection lives in selectedEqButton: highLightButton
 * moves the selected state from the old view to the new one, both for the preset passed in as
 * selected and on every tap, after which onItemClick receives the tapped preset.
 */
package com.daltanor.phonecooler.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat

import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.EQSettings
import com.daltanor.phonecooler.utils.setSingleOnClickListener

class EqButtonView constructor(context: Context, attributeSet: AttributeSet) :
    LinearLayoutCompat(
        context,
        attributeSet
    ) {

    /**
     * Pixel size as a float; it is truncated to Int for each side margin, so 8.5px becomes 8px.
     */
    private val mItemMargin = resources.getDimension(R.dimen._8dp)
    var onItemClick: ((EQSettings) -> Unit)? = null
    private var mInflater: LayoutInflater? = null
    /**
     * Row being filled; clearUi resets it to null so the next item always opens a new row.
     */
    private var mRow: LinearLayoutCompat? = null
    private var selectedEqButton: View? = null

    init {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    private fun clearUi() {
        removeAllViews()
        mRow = null
    }

    /**
     * Each call returns a new instance with equal start and end margins, so neighbouring buttons
     * end up two margins apart.
     */
    private fun getItemLayoutParams(): LinearLayoutCompat.LayoutParams {
        return LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = mItemMargin.toInt()
            marginEnd = mItemMargin.toInt()
        }


    }

    /**
     * The list passed in is modified: it is sorted by the resourceName value, which is a string
     * resource id, not by the displayed label.
     */
    fun addItems(availableEq: MutableList<EQSettings>, selectedEq: EQSettings) {
        clearUi()
        if (availableEq.size > 1) {
            availableEq.sortBy { it.resourceName }
        }
        // The custom preset is always shown first
        availableEq.find { it.value == EQSettings.CUSTOM.value }?.let {
            // Removing the item and reinserting it at 0 leaves the other presets in their sorted
            // order.
            availableEq.removeAt(availableEq.indexOf(it))
            availableEq.add(0, it)
        }


        availableEq.forEachIndexed { index, eqSettings ->
            val itemView = mInflater!!.inflate(
                R.layout.item_eq,
                this,
                false
            )
            val buttonEq = itemView.findViewById<RazerButton>(com.daltanor.penny.R.id.btEQ)
            buttonEq.text = resources.getString(eqSettings.resourceName)
            // The tag is the position after reordering, not the position in the caller's original
            // list.
            buttonEq.tag = index
            eqSettings.apply {
                // Matching is by name, so selectedEq does not have to be the same instance as the
                // list entry.
                if (this.name == selectedEq.name)
                    highLightButton(buttonEq)
            }
            buttonEq?.setSingleOnClickListener {
                highLightButton(it)
                onItemClick?.invoke(eqSettings)
            }
            Log.e("addItems ", "indexx $index ${eqSettings.resourceName}")
            // Only indices 2 and 5 join the row before them, and every other index starts a new
            // row, so seven presets give the rows [0], [1,2], [3], [4,5], [6].
            when (index) {
                0 -> {
                    addItemView(itemView, getItemLayoutParams(), true, index)
                }
                1 -> {
                    addItemView(itemView, getItemLayoutParams(), true, index)
                }
                2 -> {
                    addItemView(itemView, getItemLayoutParams(), false, index)
                }
                3 -> {
                    addItemView(itemView, getItemLayoutParams(), true, index)
                }
                5 -> {
                    addItemView(itemView, getItemLayoutParams(), false, index)
                }
                else -> {
                    addItemView(itemView, getItemLayoutParams(), true, index)
                }
            }

        }

    }

    private fun highLightButton(view: View?) {
        selectedEqButton?.isSelected = false
        selectedEqButton = view
        selectedEqButton?.isSelected = true
    }

    private fun addItemView(
        view: View,
        itemLayoutParams: LayoutParams,
        newLine: Boolean,
        index: Int
    ) {
        // A new row is made when none exists yet or the caller asks for a new line; each row is
        // horizontal, full width, centered and separated from the next by a bottom margin.
        if (mRow == null || newLine) {
            mRow = LinearLayoutCompat(context)
            mRow?.gravity = Gravity.CENTER
            mRow?.orientation = HORIZONTAL
            mRow?.layoutParams = LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).also {
                it.bottomMargin = resources.getDimensionPixelSize(R.dimen._10dp)
            }
            addView(mRow)
        }
        mRow?.addView(view, itemLayoutParams)
    }

}
