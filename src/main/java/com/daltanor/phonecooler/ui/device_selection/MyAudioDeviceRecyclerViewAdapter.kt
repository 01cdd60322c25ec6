/*
 * Turns the flat device list into two kinds of rows: a divider for any entry whose
 * deviceImageResource is -1, and a product row for the rest. getItemViewType picks the kind for
 * each position, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills only
 * product rows, setting their images, a spoken description, the optional edition image and a click
 * handler that passes the item to the listener.
 */
package com.daltanor.phonecooler.ui.device_selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.devices.BluetoothDevice

class MyAudioDeviceRecyclerViewAdapter(
    private val mValues: List<BluetoothDevice>,
    private val mListener: DeviceSelectionFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; the two values must stay
     * distinct.
     */
    private var TYPE_DIV = 0
    private val TYPE_ITEM = 1

    override fun getItemViewType(position: Int): Int {
        // Only -1 yields TYPE_DIV; any other image resource, including 0, gives a product row.
        return if (mValues[position].deviceImageResource == -1) TYPE_DIV
        else TYPE_ITEM
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_DIV)
            ViewHolderDiv(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_divider_family, parent, false)
            )
        else ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_linear, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val item = mValues[position]
            holder.mIcon.setImageResource(item.deviceImageResource)
            holder.ivProductName.setImageResource(item.deviceNameImageResource)
            // If a string lookup throws, both contentDescription assignments are skipped, so a
            // recycled holder keeps the description it had before.
            try {
                val description = StringBuffer()
                // A name id of 0 and an edition id of -1 mean absent; with only a name the
                // description is the name alone, and with both they are joined by one space.
                if (item.deviceNameResource != 0) {
                    description.append(
                        holder.ivProductName.context.getString(item.deviceNameResource)
                    )
                }
                if (item.deviceEditionResource > -1) {
                    description.append(
                        " " + holder.ivProductName.context.getString(item.deviceEditionResource)
                    )
                }
                val deviceName = description.toString()
                holder.mIcon.contentDescription = deviceName
                holder.ivProductName.contentDescription = deviceName
            } catch (exception: Exception) {
            }

            // Visibility is set in both branches because holders are reused; otherwise an edition
            // image from an earlier item would stay visible.
            if (item.editionCirclesResource > -1) {
                holder.editionImageView.setVisibility(View.VISIBLE)
                holder.editionImageView.setImageResource(item.editionCirclesResource)
            } else {
                holder.editionImageView.setVisibility(View.GONE)
            }


            // Set on each bind so the click reports the item now shown in this row; with a null
            // listener the click does nothing.
            holder.mView.setSingleOnClickListener {
                mListener?.onListFragmentInteraction(item)
            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mIcon: ImageView = mView.findViewById(R.id.ivProduct)
        val ivProductName: ImageView = mView.findViewById(R.id.ivProductName)
        val editionImageView: ImageView = mView.findViewById(R.id.editions)
    }

    inner class ViewHolderDiv(val mView: View) : RecyclerView.ViewHolder(mView) {
    }
}
