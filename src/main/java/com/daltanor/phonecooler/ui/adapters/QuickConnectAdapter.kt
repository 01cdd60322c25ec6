/*
 * RecyclerView adapter that lists QuickConnectHost entries, each row showing the host name plus a
 * tick or a spinner chosen by its connection state. The host list and the selected index live in
 * mutable fields. setNewList replaces both and redraws every row, while setIndex changes only the
 * index. A row tap, handled in the view holder, redraws the old selected row, passes the tapped
 * host to onItemItemClick, stores the new index and redraws that row. populate looks the host up
 * again by adapterPosition, so it relies on running while the holder is bound.
 */
package com.daltanor.phonecooler.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.QuickConnectHost

import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuickConnectAdapter(
    private var paramDeviceNames: List<QuickConnectHost>,
    private var paramSelectedIndex: Int
) :
    RecyclerView.Adapter<QuickConnectAdapter.QuickConnectViewHolder>() {

    /**
     * Tap callback that receives the tapped host; it is skipped while null.
     */
    var onItemItemClick: ((QuickConnectHost) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickConnectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_smart_link, parent, false)
        return QuickConnectViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: QuickConnectViewHolder,
        position: Int
    ) {
        val name = paramDeviceNames[position].hostName
        holder.populate(name)
    }

    override fun getItemCount(): Int {
        return paramDeviceNames.size
    }

    fun setNewList(paramDeviceNames: List<QuickConnectHost>, paramSelectedIndex: Int) {
        this.paramDeviceNames = paramDeviceNames
        this.paramSelectedIndex = paramSelectedIndex
        notifyDataSetChanged()
    }

    /**
     * Stores the index without notifying the adapter, so no row is redrawn until a later bind.
     */
    fun setIndex(newIndex: Int) {
        this.paramSelectedIndex = newIndex
    }

    inner class QuickConnectViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {


        init {

           containerView. let {
                it.setOnClickListener {

                        // adapterPosition is NO_POSITION when the holder is not bound to an item,
                        // and the tap is then ignored.
                        val position = adapterPosition
                        if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                        // Redraws the old selection before the index is overwritten below; the
                        // last notify then redraws the tapped row.
                        notifyItemChanged(paramSelectedIndex)
                        onItemItemClick?.invoke(paramDeviceNames[position])
                        paramSelectedIndex = position
                        notifyItemChanged(paramSelectedIndex)
                }
            }
        }

        fun populate(deviceName: String) {
            containerView.findViewById<MaterialTextView>(R.id.tvAudioSource).text = deviceName

            // The tick shows only when connected, the spinner only when connecting, and neither
            // shows in any other state.
            when (paramDeviceNames[adapterPosition].connectionState) {
                QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED -> {
                    containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 1f
                    containerView.findViewById<View>(R.id.spinner).alpha = 0f
                    // The same alpha values are set again in a coroutine queued on the main
                    // thread, which runs after this bind returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 1f
                        containerView.findViewById<View>(R.id.spinner).alpha = 0f
                    }
                }
                QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTING -> {
                    containerView.findViewById<View>(R.id.spinner).alpha = 1f
                    containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 0f
                    GlobalScope.launch(Dispatchers.Main) {
                        containerView.findViewById<View>(R.id.spinner).alpha = 1f
                        containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 0f
                    }
                }
                else -> {
                    containerView.findViewById<View>(R.id.spinner).alpha = 0f
                    containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 0f
                    GlobalScope.launch(Dispatchers.Main) {
                        containerView.findViewById<View>(R.id.spinner).alpha = 0f
                        containerView.findViewById<AppCompatImageView>(R.id.ivTick).alpha = 0f
                    }
                }
            }


        }

    }
}
