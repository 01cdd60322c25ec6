/*
 * Shows the device families as a list or grid and tells the host activity when a device is tapped.
 * onViewCreated flattens the family map into one list with a blank device after each family. It
 * then gives that list to the adapter, along with the listener captured in onAttach. After the
 * first layout pass it checks whether the list overflows and sets nested scrolling and the app
 * bar's scroll flag to match.
 */
package com.daltanor.phonecooler.ui.device_selection

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.utils.C
import java.util.TreeMap

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [DeviceSelectionFragment.OnListFragmentInteractionListener] interface.
 */
class DeviceSelectionFragment : Fragment() {

    /**
     * Read from the arguments in onCreate; a value of 1 or less gives a single-column list, and a
     * higher value gives a grid with that many columns.
     */
    private var columnCount = 1

    /**
     * Set in onAttach and cleared in onDetach; the adapter receives whatever value this holds when
     * the view is created.
     */
    private var listener: OnListFragmentInteractionListener? = null

    private lateinit var viewModel: DeviceSelectionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_audio_device_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvDeviceList = requireView().findViewById<RecyclerView>(R.id.rvDeviceList)

        rvDeviceList.layoutManager = when {
            columnCount <= 1 -> LinearLayoutManager(rvDeviceList.context)
            else -> GridLayoutManager(rvDeviceList.context, columnCount)
        }


        val devicesList: ArrayList<BluetoothDevice> = ArrayList()

        // Copying into a TreeMap orders the families by key, so the row order does not depend on
        // the source map's iteration order.
        val tree = TreeMap(C.familyListMap)

        // Each family's devices are followed by an empty device that acts as a divider
        for (key in tree.keys) {
            Log.e("staging ", " ${C.familyListMap[key]}")
            val familyDevices = C.familyListMap[key]!!
            devicesList.addAll(familyDevices)
            // The adapter draws this entry as a divider only when its deviceImageResource is -1.
            devicesList.add(BluetoothDevice())
        }

        rvDeviceList.adapter =
            MyAudioDeviceRecyclerViewAdapter(
                devicesList,
                listener
            )

        // Deferred until after layout, because visible item positions are unknown before the
        // RecyclerView has measured its children.
        rvDeviceList.post {
            rvDeviceList.adapter?.let {
                if (it.itemCount == 0) {
                    rvDeviceList.isNestedScrollingEnabled = false
                }

                when (val layoutManager = rvDeviceList.layoutManager) {
                    is LinearLayoutManager -> {
                        // GridLayoutManager extends LinearLayoutManager, so this covers both
                        // layouts; with 10 items where positions 0 to 6 fit, the last fully
                        // visible position is 6, not 9, so canScroll is true.
                        val canScroll =
                            (layoutManager.findFirstCompletelyVisibleItemPosition() != 0
                                    || layoutManager.findLastCompletelyVisibleItemPosition() != it.itemCount - 1)

                        rvDeviceList.isNestedScrollingEnabled = canScroll
                    }

                }
                setScrollFlags(rvDeviceList.isNestedScrollingEnabled)
            }
        }


    }

    /**
     * When set, the app bar content scrolls away with the list; otherwise it stays pinned. The
     * params are reassigned so the view applies the changed flags.
     */
    private fun setScrollFlags(set: Boolean) {
        val appBarContent = requireView().findViewById<LinearLayoutCompat>(R.id.appBarContent)
        val params = appBarContent.layoutParams as AppBarLayout.LayoutParams
        if (set) {
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        } else {
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }
        appBarContent.layoutParams = params
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(DeviceSelectionViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface, and any other context fails at once with a
        // RuntimeException.
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            DeviceSelectionFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Called with the tapped device; divider rows never trigger it because they get no click
     * handler.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: BluetoothDevice)
    }
}
