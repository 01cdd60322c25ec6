package com.dorlaren.view.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns

/** Shows each wave pattern as a gradient of its colours; the selected one is marked selected. */
class PatternAdapter(
    private val context: Context,
    private var wavePatterns: WavePatterns
) : RecyclerView.Adapter<PatternAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPattern: AppCompatImageView = view.findViewById(R.id.ivPattern)
    }

    private var itemClick: ((ColorPattern, Int) -> Unit)? = null

    fun setItemClick(listener: (ColorPattern, Int) -> Unit) {
        itemClick = listener
    }

    fun updatePattern(patterns: WavePatterns) {
        wavePatterns = patterns
        notifyDataSetChanged()
    }

    override fun getItemCount() = wavePatterns.patterns.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.ck_item_pattern, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pattern = wavePatterns.patterns[position]
        // A gradient needs two colours, so a single colour is repeated.
        val colors = if (pattern.colors.size == 1) intArrayOf(pattern.colors[0], pattern.colors[0])
        else pattern.colors.toIntArray()
        holder.ivPattern.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        holder.ivPattern.isSelected = pattern == wavePatterns.selectedPattern
        holder.ivPattern.setOnClickListener {
            itemClick?.invoke(pattern, holder.bindingAdapterPosition)
            notifyDataSetChanged()
        }
    }
}
