/*
 * Shows the screen for searching for or connecting to a cooler and repaints it from an integer
 * scanning state held in a view model shared across the host activity. The host activity must
 * implement ScanConnectFragmentListener; every scan, menu, tutorial and device action goes through
 * it. The state LiveData picks one of three views: scanning/connecting, connected or timeout. The
 * two button handlers read the view model's prevScanValue to decide what a tap means. The
 * ignoreViewEvents flag cuts the observer off once the user leaves through the search button.
 */
package com.daltanor.phonecooler.ui.scan_connect_pair

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.devices.BluetoothDevice
import com.daltanor.phonecooler.ui.device_selection.DeviceSelectionActivity
import com.daltanor.phonecooler.ui.feedback.SkinnableCustomerSupport
import com.daltanor.phonecooler.utils.setSingleOnClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The listener is set in onAttach and cleared in onDetach, so listener?. calls do nothing while
 * the fragment is detached.
 */
class FragmentScanOrConnect : Fragment() {
    private var listener: ScanConnectFragmentListener? = null
    lateinit var modelScanning: ViewModelScanningConnecting

    var isReconnecting = false
    /**
     * Once true, the state observer returns early, so later state changes no longer repaint this
     * view.
     */
    var ignoreViewEvents = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_or_connect, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The help line is the cant_find text, two tabs, then the whole seek_help text colored
        // lime green. Tapping it opens the customer support screen.
        val seekHelpStr: String = getString(R.string.seek_help)

        val spannable = SpannableString(seekHelpStr)
        arguments?.let {
            isReconnecting = it.getBoolean(ARG_IS_RECONNECT)
        }
        val yourColor = ContextCompat.getColor(requireContext(), R.color.colorLimeGreen)
        spannable.setSpan(ForegroundColorSpan(yourColor), 0, seekHelpStr.length, 0)

        requireView().findViewById<MaterialTextView>(R.id.tvHelp).text = TextUtils.concat(
                getString(R.string.cant_find),
                "\t\t",
                spannable
        )

        requireView().findViewById<MaterialTextView>(R.id.tvHelp).setSingleOnClickListener {
            startActivity(Intent(context, SkinnableCustomerSupport::class.java))
        }
        // Scoped to the activity rather than the fragment, so other fragments of the same activity
        // see the same scanning state. The cast throws if the host is not an AppCompatActivity.
        modelScanning = ViewModelProvider(activity as AppCompatActivity).get(ViewModelScanningConnecting::class.java)

        view.findViewById<RazerButton>(R.id.btSearch)
                .setOnClickListener {
                    // A prevScanValue of 0 or -1 starts a new scan and 2 skips the tutorial. Any
                    // other value, such as 1 during a scan, acts as cancel and leaves this screen.
                    if (modelScanning.prevScanValue == 0 || modelScanning.prevScanValue == -1) {
                        startScan()
                    } else {
                        if (modelScanning.prevScanValue == 2) {
                            listener?.skipTutorial()
                        } else {
                            val action = FragmentScanOrConnectDirections.actionSecondFragmentToFirstFragment()
                            try {
                                // The scan is stopped before navigating only when the host is
                                // ScanPairActivity.
                                if (requireActivity() is ScanPairActivity)
                                    stopScan()
                                Navigation.findNavController(it).navigate(action)
                            } catch (e: Exception) {
                                stopScan()
                                RazerDeviceManager.getInstance().disconnect(RazerDeviceManager.getInstance().primary)
                                RazerDeviceManager.getInstance().prepareForAddingNewDevice()
                                RazerDeviceManager.getInstance().forgetDevices()
                                startActivity(Intent(context, DeviceSelectionActivity::class.java))
                                requireActivity().finish()
                            }
                            // Set on both the navigation path and the fallback path, so state
                            // updates that arrive while leaving are dropped.
                            ignoreViewEvents = true
                        }

                    }
                }
        requireView().findViewById<RazerButton>(R.id.btAddNew)
                .setOnClickListener {
                    // With a prevScanValue of 2 this button opens the tutorial, and with -1 it
                    // adds a new device. Any other value makes the tap do nothing.
                    if (modelScanning.prevScanValue == 2) {
                        listener?.gotoTutorial()
                    } else if (modelScanning.prevScanValue == -1){
                        listener?.addNewDevice()
                    }
                }
        modelScanning.scanningState.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(s: Int?) {
                if(ignoreViewEvents)return
                // A state of 0 or 1 shows the scanning view and 2 shows the connected view. Every
                // other value, null included, falls through to the timeout view.
                when (s) {
                    0, 1-> {
                        scanningOrConnectingView()
                    }
                     2-> {
                         successWithTutorial()
                     }
                    else -> {
                        timeoutView()
                    }
                }
            }
        })
        // The spinner starts out still; the scanning view starts it when state 0 or 1 arrives.
        stopAnimation()
        try {
            var displaymetrics = DisplayMetrics()
            // Any failure here, such as a null activity, is swallowed and the spacer stays
            // visible.
            activity?.windowManager!!.defaultDisplay.getRealMetrics(displaymetrics)
            val height = displaymetrics.heightPixels
            val width = displaymetrics.widthPixels
            // Hide the spacer on screens up to 1080x1920
            if(height<=1920 && width <= 1080){
                requireView().findViewById<View>(R.id.spacer).visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Shares the pause state through the view model so code outside this fragment can check
        // whether the screen is in the foreground.
        modelScanning.isOnPause = false
    }

    override fun onPause() {
        modelScanning.isOnPause = true
        super.onPause()
    }

    private fun idleView() {
        listener?.isMenuIsVisible(true)
        requireView().findViewById<MaterialTextView>(R.id.tvSearch).text = ""
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).text = ""
        requireView().findViewById<RazerButton>(R.id.btSearch).text = getString(R.string.search)
        requireView().findViewById<AppCompatImageView>(R.id.productImage).visibility = View.VISIBLE
        stopAnimation()
    }

    /**
     * Dims the product image to half opacity, hides the help link and restyles the search button
     * as try again with the accent tint.
     */
    private fun timeoutView() {
        listener?.isMenuIsVisible(true)
        requireView().findViewById<MaterialTextView>(R.id.tvSearch).text = getString(R.string.unable_to_find_your_cooler, getString(R.string.device_name_phone_cooler_with_razer))
        requireView().findViewById<AppCompatImageView>(R.id.productImage).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.productImage).alpha = 0.5f
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).visibility = View.VISIBLE
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).text = getString(R.string.make_sure_your_razer_cooler_is_turned_on)
        requireView().findViewById<MaterialTextView>(R.id.tvHelp).visibility = View.GONE
        requireView().findViewById<RazerButton>(R.id.btSearch).text = getString(R.string.try_again)
        requireView().findViewById<RazerButton>(R.id.btSearch).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorDarkJungleGreen))
        requireView().findViewById<RazerButton>(R.id.btSearch).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.accent))
        // The spinner is stopped 100 ms later on the main thread, after the view changes above are
        // applied.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            stopAnimation()
        }
    }

    private fun scanningOrConnectingView() {
        requireView().findViewById<AppCompatImageView>(R.id.productImage).alpha = 1f
        // Chooses the label with connecting first, then reconnecting, then searching. If nothing
        // is connecting and two audio devices are active, the label reads reconnecting.
        val isReconnecting = RazerDeviceManager.getInstance().activeAudioDevices.size > 0
        val isConnecting = RazerDeviceManager.getInstance().isConnecting
        requireView().findViewById<MaterialTextView>(R.id.tvSearch).text = if(isConnecting)getString(R.string.connecting) else if(isReconnecting)getString(R.string.reconnecting) else getString(R.string.searching)
        requireView().findViewById<RazerButton>(R.id.btSearch).text = getString(R.string.cancel)
        requireView().findViewById<RazerButton>(R.id.btSearch).setTextStyle(7)

        requireView().findViewById<RazerButton>(R.id.btSearch).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().findViewById<RazerButton>(R.id.btSearch).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorDavyGray))
        requireView().findViewById<AppCompatImageView>(R.id.productImage).visibility = View.VISIBLE
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).visibility = View.VISIBLE
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).text = getString(R.string.make_sure_your_razer_cooler_is_turned_on)
        requireView().findViewById<RazerButton>(R.id.btAddNew).visibility = View.GONE
        // After 100 ms the spinner starts and the host hides its menu, which keeps the menu hidden
        // while a scan or connection runs.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            startAnimation()
            listener?.isMenuIsVisible(false)
        }
    }

    /**
     * The spinner runs for about 300 ms and then stops, giving a short burst of motion when the
     * connection succeeds.
     */
    private fun successWithTutorial() {
        startAnimation()
        GlobalScope.launch (Dispatchers.Main){
            delay(300)
            stopAnimation()
        }
        requireView().findViewById<MaterialTextView>(R.id.tvSearch).text =getString(R.string.device_connected)
        requireView().findViewById<RazerButton>(R.id.btSearch).text = getString(R.string.get_started)
        requireView().findViewById<RazerButton>(R.id.btSearch).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorDarkJungleGreen))
        requireView().findViewById<RazerButton>(R.id.btSearch).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.accent))
        listener?.connectedDevice?.let {
            // Only these two device ids replace the layout's default product image with the
            // connected device's own image resource.
            if(it.device_id == 9000004 || it.device_id == 9000005){
                requireView().findViewById<AppCompatImageView>(R.id.productImage).setImageResource(it.deviceImageResource)
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.productImage).visibility = View.VISIBLE
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).visibility = View.VISIBLE
        requireView().findViewById<MaterialTextView>(R.id.tvSearchHint).text = getString(R.string.you_are_now_connected_to_your_razer_device)
        requireView().findViewById<RazerButton>(R.id.btAddNew).visibility = View.VISIBLE
        requireView().findViewById<RazerButton>(R.id.btAddNew).text =  getString(R.string.tutorial)
        requireView().findViewById<RazerButton>(R.id.btAddNew).setTextStyle(7)
        listener?.isMenuIsVisible(true)
    }


    /**
     * Exceptions are swallowed, since requireView throws IllegalStateException once the view is
     * gone, for example when a delayed coroutine runs after the view is destroyed.
     */
    private fun startAnimation() {
        try{
            requireView().findViewById<CircularProgressIndicator>(R.id.progressBar).isIndeterminate = true
        }catch (e:Exception){

        }

    }

    /**
     * Mirrors startAnimation. A missing view or progress bar is ignored.
     */
    private fun stopAnimation() {
        try{
            requireView().findViewById<CircularProgressIndicator>(R.id.progressBar).isIndeterminate = false
        }catch (e:Exception){

        }
    }

    /**
     * The scan itself is left to the host. Only the cancel-style grey button and the hidden
     * add-new button are set here; the label text comes from the state observer.
     */
    private fun startScan() {
        listener?.startScanOrConnect()
        listener?.isMenuIsVisible(false)
        requireView().findViewById<RazerButton>(R.id.btSearch).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().findViewById<RazerButton>(R.id.btSearch).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorDavyGray))
        requireView().findViewById<RazerButton>(R.id.btAddNew).visibility = View.GONE
    }

    /**
     * Ends the host's scan or connection and shows its menu again.
     */
    private fun stopScan() {
        listener?.stopScanOrConnect()
        listener?.isMenuIsVisible(true)
    }


    /**
     * Callbacks the hosting activity provides. connectedDevice may be null, in which case the
     * connected view keeps its default image.
     */
    interface ScanConnectFragmentListener {
        val connectedDevice: BluetoothDevice?
        fun startScanOrConnect()
        fun isMenuIsVisible(isMenuVisible:Boolean)
        fun stopScanOrConnect()
        fun addNewDevice()
        fun gotoTutorial()
        fun skipTutorial()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement the listener.
        listener = context as ScanConnectFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_IS_RECONNECT = "arg_is_reconnect"

        @JvmStatic
        fun newInstance(columnCount: Int, isReconnecting:Boolean = false) =
                FragmentScanOrConnect().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putBoolean(ARG_IS_RECONNECT,isReconnecting)
                    }
                }
    }
}
