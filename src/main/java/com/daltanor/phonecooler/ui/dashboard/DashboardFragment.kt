/*
 * Shows battery levels and device settings for the first of a list of Bluetooth devices passed in
 * its arguments. All live values come from a DashboardViewModel that it shares with the host
 * activity. onActivityCreated reads the list and hides either the paired-side battery views or the
 * single battery view. It then registers one observer per LiveData, and each observer fills its
 * row and makes it visible, so a row appears only once its value has first been posted. Taps and
 * switch changes are forwarded to the host through DashboardInteraction, which is held only
 * between onAttach and onDetach.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.content.Context
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.devices.BluetoothDevice

class DashboardFragment : Fragment() {

    /**
     * Set to the host in onAttach and cleared in onDetach. Every call goes through ?., so a click
     * that arrives while detached is dropped.
     */
    var dashboardInteractionListener:DashboardInteraction?=null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement DashboardInteraction, or this cast throws
        // ClassCastException during attach.
        val listener = context as DashboardInteraction
        dashboardInteractionListener = listener
    }

    override fun onDetach() {
        super.onDetach()
        dashboardInteractionListener = null
    }


    lateinit var audioDevices: java.util.ArrayList<BluetoothDevice>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dashboard_fragment, container, false)
    }

    private lateinit var viewModel: DashboardViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the list that newInstance stored under "data". If the arguments or that key are
        // missing, casting null to the non-null type throws.
        audioDevices = arguments?.getParcelableArrayList<BluetoothDevice>("data") as java.util.ArrayList<BluetoothDevice>
        // Scoped to the activity, so this fragment observes the same instance that the activity
        // writes into.
        viewModel = ViewModelProvider(activity as AppCompatActivity).get(DashboardViewModel::class.java)

        // The list must not be empty, because first() throws NoSuchElementException on an empty
        // list. Only the first device decides which battery layout stays visible.
        if(audioDevices.first().isRequirePair){
            requireView().findViewById<LinearLayout>(R.id.singleBatteryParent).visibility = View.GONE
            requireView().findViewById<View>(R.id.productImageShadow).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.batteryLeftParent).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.batteryRightParent).visibility = View.GONE
        }

        viewModel.batteryRight.observe(viewLifecycleOwner) {
            val drawable = requireView().findViewById<AppCompatImageView>(R.id.batteryRight).drawable
            (drawable as LevelListDrawable).level = it
            requireView().findViewById<AutoCompleteTextView>(R.id.batteryRightText).setText("$it%")
        }

        // The left value also feeds the single battery view, so in the non-paired layout that view
        // shows the left level.
        viewModel.batteryLeft.observe(viewLifecycleOwner) {
            val drawable = requireView().findViewById<AppCompatImageView>(R.id.batteryLeft).drawable
            (drawable as LevelListDrawable).level = it
            requireView().findViewById<AutoCompleteTextView>(R.id.batteryLeftText).setText("$it%")

            val drawable1 = requireView().findViewById<AppCompatImageView>(R.id.singleBattery).drawable
            (drawable1 as LevelListDrawable).level = it
            requireView().findViewById<AppCompatTextView>(R.id.singleBatteryText).setText("$it%")
        }

        viewModel.eqSettings.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.eqText).setText(it.resourceName)
            requireView().findViewById<LinearLayout>(R.id.eqParent).visibility = View.VISIBLE
        }

        viewModel.timeoutSettings.observe(viewLifecycleOwner){
            requireView().findViewById<AppCompatTextView>(R.id.timeoutText).setText(it.resourceName)
            requireView().findViewById<LinearLayout>(R.id.timeoutParent).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.timeoutParent).setOnClickListener {
            dashboardInteractionListener?.timeOutClick()
        }

        val onAutoPauseChecked = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            dashboardInteractionListener?.onAutoPauseChange(isChecked)
        }
        viewModel.autoPauseSetting.observe(viewLifecycleOwner){
            // The listener is removed before isChecked is set and restored afterwards, so a
            // model-driven update is not reported back to the host. A value of 1 means checked,
            // and any other value means unchecked.
            requireView().findViewById<SwitchCompat>(R.id.autoPause).setOnCheckedChangeListener(null)
            requireView().findViewById<SwitchCompat>(R.id.autoPause).isChecked = it.value == 1
            requireView().findViewById<SwitchCompat>(R.id.autoPause).setOnCheckedChangeListener(onAutoPauseChecked)
            requireView().findViewById<LinearLayout>(R.id.autoPauseParent).visibility = View.VISIBLE
        }


        requireView().findViewById<LinearLayout>(R.id.eqParent).setOnClickListener {
        }

        // Attached once up front so that user toggles are reported even before the first
        // autoPauseSetting value arrives.
        requireView().findViewById<SwitchCompat>(R.id.autoPause).setOnCheckedChangeListener(onAutoPauseChecked)

        viewModel.chromaSettings.observe(viewLifecycleOwner) {
        }

        viewModel.mappingSettings.observe(viewLifecycleOwner) {
            requireView().findViewById<LinearLayout>(R.id.mappingParent).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.mappingParent).setOnClickListener {
            dashboardInteractionListener?.onTutorialClick()
        }
        
        viewModel.ancSettings.observe(viewLifecycleOwner){
            requireView().findViewById<AppCompatTextView>(R.id.ancText).setText(it.resourceName)
            requireView().findViewById<LinearLayout>(R.id.ancParent).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.ancParent).setOnClickListener {
            dashboardInteractionListener?.onANCClick()
        }

        viewModel.gamingModeSettings.observe(viewLifecycleOwner){
            requireView().findViewById<LinearLayout>(R.id.gamingModeParent).visibility = View.VISIBLE
            requireView().findViewById<SwitchCompat>(R.id.gamingMode).setOnCheckedChangeListener(null)
            requireView().findViewById<SwitchCompat>(R.id.gamingMode).isChecked = it.value == 1
            // Follows the same remove, set, reattach order as the auto pause switch, so only user
            // toggles reach onGamingModeChange. A new listener is attached on every emission.
            requireView().findViewById<SwitchCompat>(R.id.gamingMode).setOnCheckedChangeListener { buttonView, isChecked ->
                dashboardInteractionListener?.onGamingModeChange(isChecked)
            }
        }

    }

    /**
     * Implemented by the host activity. Each method is one user action from the rows above, and
     * the two switch methods receive the new checked state.
     */
    interface DashboardInteraction {
        fun onTutorialClick()
        fun onANCClick()
        fun timeOutClick()
        fun onAutoPauseChange(checked:Boolean)
        fun onGamingModeChange(checked: Boolean)
    }


    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(audioDevice: ArrayList<BluetoothDevice>) =
            DashboardFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("data", audioDevice)
                }
            }
    }
}
