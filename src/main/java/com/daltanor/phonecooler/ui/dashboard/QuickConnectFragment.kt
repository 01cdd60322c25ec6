/*
 * Shows quick-connect hosts in a RecyclerView, or a no-known-source message when the list is
 * empty, and passes a tapped host to a registered listener. The host must call setList before the
 * view exists, because onViewCreated builds the adapter from the stored list and index. After
 * that, updateList replaces the list on the live adapter. A click travels from the adapter through
 * onDeviceNameSelected to the listener.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.QuickConnectHost
import com.daltanor.phonecooler.ui.adapters.QuickConnectAdapter
import com.daltanor.phonecooler.utils.VerticalItemDecoration

class QuickConnectFragment : Fragment() {
	interface QuickConnectListener {
		fun onQuickConnectSelected(selectedHost: QuickConnectHost)
	}

	companion object {
		private const val TAG = "QuickConnectFragment"

		fun newInstance(): QuickConnectFragment = QuickConnectFragment()
	}

	/**
	 * Read only once, in onViewCreated, to build the adapter, so any later change must go through
	 * updateList.
	 */
	private var deviceList: List<QuickConnectHost> = arrayListOf()
	private var selectedIndex = -1
	/**
	 * Assigned in onViewCreated, so calling updateList before the view is created throws.
	 */
	private lateinit var quickConnectAdapter: QuickConnectAdapter
	private var quickConnectListener: QuickConnectListener? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		return inflater.inflate(R.layout.fragment_quick_connect, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		view.findViewById<RecyclerView>(R.id.rvQuickConnect).apply {
			quickConnectAdapter = QuickConnectAdapter(deviceList, selectedIndex)
			quickConnectAdapter.onItemItemClick = { onDeviceNameSelected(it) }
			adapter = quickConnectAdapter

			// Adds a 1dp gap between rows and turns off change animations; the cast on the next
			// line relies on the default animator, which is a SimpleItemAnimator.
			addItemDecoration(VerticalItemDecoration(resources.getDimensionPixelSize(R.dimen._1dp)))
			(itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
		}

		if (deviceList.isNotEmpty()) {
			showDeviceList()
		} else {
			showNoKnowDevices()
		}
	}

	private fun showNoKnowDevices() {
		// INVISIBLE keeps the list's layout space, while showDeviceList hides the message with
		// GONE so it takes none.
		requireView().findViewById<RecyclerView>(R.id.rvQuickConnect).visibility = View.INVISIBLE
		requireView().findViewById<MaterialTextView>(R.id.tvNoKnownAudioSource).visibility = View.VISIBLE
	}

	private fun showDeviceList() {
		requireView().findViewById<MaterialTextView>(R.id.tvNoKnownAudioSource).visibility = View.GONE
		requireView().findViewById<RecyclerView>(R.id.rvQuickConnect).visibility = View.VISIBLE
	}

	fun setList(newDeviceList: List<QuickConnectHost>, paramSelectedIndex: Int) {
		this.deviceList = newDeviceList
		this.selectedIndex = paramSelectedIndex
	}

	fun updateList(newDeviceList: List<QuickConnectHost>) {
		deviceList = newDeviceList
		// Passes 0 as the second argument instead of the stored selectedIndex, and shows the list
		// even when the new list is empty.
		quickConnectAdapter.setNewList(deviceList, 0)
		showDeviceList()
	}

	private fun onDeviceNameSelected(selectedHost: QuickConnectHost) {
		Log.i(TAG, "index : " + selectedHost.macAddress + "  deviceName: " + selectedHost.hostName)
		// With no listener set, the tap is only logged.
		quickConnectListener?.onQuickConnectSelected(selectedHost)
	}

	fun setListener(quickConnectListener: QuickConnectListener) {
		this.quickConnectListener = quickConnectListener
	}
}
