/*
 * Shows a permission or location-services prompt whose content depends on an integer type that is
 * compared against PermissionType ordinals. newInstance puts the type in the arguments and sets
 * the cancel flag, onViewCreated reads the type and wires the buttons to the host's callbacks, and
 * changeModeView fills in the texts, image and visible group for that type. setType, setContent
 * and the enable and disable methods all go through requireView, so they only work while the
 * fragment's view exists. The ripple animation runs only while the fragment is resumed.
 */
package com.daltanor.phonecooler.ui.ui

import android.os.Bundle
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.custom.RippleBackground
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.utils.setSingleOnClickListener

class BtPermissionDialogFragment : DialogFragment() {


    /**
     * Callbacks set by the host, each invoked null-safely, so an unset callback turns the matching
     * tap or cancel into a no-op. onPositiveClick receives whatever currentType holds at the
     * moment of the tap.
     */
    var onPositiveClick: ((Int) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onSettingsClick: (() -> Unit)? = null

    /**
     * Holds the cancel flag so onViewCreated and onStart can reapply it to the fragment and
     * dialog; newInstance writes it directly rather than through setCancelable.
     */
    private var mdismisable: Boolean = false
    /**
     * Compared against PermissionType ordinals; the initial value is replaced from the arguments
     * in onViewCreated.
     */
    private var currentType: Int = 1

    /**
     * Looks the button up on each call; requireView throws IllegalStateException if the view has
     * not been created yet or has already been destroyed.
     */
    fun enableButton() {
        requireView().findViewById<RazerButton>(R.id.btDialogEnable).isEnabled = true
    }

    fun disableButton() {
        requireView().findViewById<RazerButton>(R.id.btDialogEnable).isEnabled = false
    }

    override fun onStart() {
        super.onStart()
        // Applied to the Dialog in onStart because the dialog exists by then, so back presses and
        // outside taps follow mdismisable.
        dialog?.setCancelable(mdismisable)

        dialog?.setOnCancelListener { onCancel?.invoke() }
    }

    /**
     * Keeps mdismisable in step with the flag, so a later onStart does not bring back an older
     * value.
     */
    override fun setCancelable(cancelable: Boolean) {
        this.mdismisable = cancelable
        super.setCancelable(cancelable)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Goes through the override above, applying the value newInstance stored in mdismisable.
        isCancelable = mdismisable

        // requireArguments throws if the fragment was built without newInstance, and getInt
        // returns 0 when the key is absent.
        currentType = requireArguments().getInt(KEY_TYPE)

        // Both this button and btOk report the same callback with the current type, so whichever
        // button the layout shows for a mode sends the same result.
        requireView().findViewById<RazerButton>(R.id.btDialogEnable).setSingleOnClickListener() {
            onPositiveClick?.invoke(currentType)
        }


        requireView().findViewById<RazerButton>(R.id.btOk).setSingleOnClickListener() {
            onPositiveClick?.invoke(currentType)
        }

        // Finishes the whole host activity rather than only dismissing the dialog.
        requireView().findViewById<RazerButton>(R.id.btCancel).setSingleOnClickListener() {
            activity?.finish()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivSettings).setSingleOnClickListener() {
            onSettingsClick?.invoke()
        }

        changeModeView()
    }

    /**
     * Lets the host switch modes on a live view and relayouts at once; with an unmatched value the
     * visible content stays as it was.
     */
    fun setType(type: Int) {
        currentType = type
        changeModeView()
    }

    override fun onResume() {
        super.onResume()
        // Started here and stopped in onPause, so the animation runs only while the fragment is in
        // the foreground.
        requireView().findViewById<RippleBackground>(R.id.ripple).startRippleAnimation()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<RippleBackground>(R.id.ripple).stopRippleAnimation()
    }

    /**
     * Picks one branch by comparing currentType with PermissionType ordinals in turn; any other
     * value changes nothing. Any exception thrown inside, such as a view missing from the layout,
     * finishes the host activity.
     */
    private fun changeModeView() {
        try {
            val typedValue = TypedValue()
            var resolvedTextColor = 0;
            try {
                requireContext().theme.resolveAttribute(R.attr.ct_device_name, typedValue, true)
                resolvedTextColor = typedValue.resourceId
            } catch (e: Exception) {
            }

            // Registers the root so the visibility and text changes made below are animated as one
            // transition.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.permissionRoot))
            if (currentType == PermissionType.BLUETOOTH.ordinal) {
                requireView().findViewById<Group>(R.id.groupPermission).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.cardGps).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogTitle)?.text = getString(
                    R.string.permission_bluetooth_required
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivDialogImage)
                    ?.setImageResource(R.drawable.ic_bluetooth_group)
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogMessage)
                    ?.text = getString(R.string.permission_bluetooth_required_desc)
                requireView().findViewById<RazerButton>(R.id.btDialogEnable)
                    ?.text = getString(R.string.permission_bluetooth_enable)

            } else if (currentType == PermissionType.BLUETOOTH_CONNECT.ordinal) {
                requireView().findViewById<Group>(R.id.groupPermission).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.cardGps).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogTitle)?.text = getString(
                    R.string.permission_bluetooth_connect_title
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivDialogImage)
                    ?.setImageResource(R.drawable.ic_bluetooth_group)
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogMessage)
                    ?.text = getString(R.string.permission_bluetooth_connect_desc)
                requireView().findViewById<RazerButton>(R.id.btDialogEnable)
                    ?.text = getString(R.string.permission_location_allow)

            } else if (currentType == PermissionType.BLUETOOTH_SCAN.ordinal) {
                requireView().findViewById<Group>(R.id.groupPermission).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.cardGps).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogTitle)?.text = getString(
                    R.string.permission_bluetooth_connect_title
                )
                requireView().findViewById<AppCompatImageView>(R.id.ivDialogImage)
                    ?.setImageResource(R.drawable.ic_bluetooth_group)
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogMessage)
                    ?.text = getString(R.string.permission_bluetooth_connect_desc)
                requireView().findViewById<RazerButton>(R.id.btDialogEnable)
                    ?.text = getString(R.string.permission_location_allow)

            } else if (currentType == PermissionType.GPS_PERMISSION.ordinal) {
                requireView().findViewById<Group>(R.id.groupPermission).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.cardGps).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogTitle)?.text = getString(
                    R.string.permission_bluetooth_location
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvDialogMessage)
                    ?.text = getString(R.string.permission_bluetooth_location_desc)
                requireView().findViewById<RazerButton>(R.id.btDialogEnable)
                    ?.text = getString(R.string.permission_bluetooth_location_enable)
                requireView().findViewById<AppCompatImageView>(R.id.ivDialogImage)
                    ?.setImageResource(R.drawable.ic_location_group)

            } else if (currentType == PermissionType.LOCATION_ENABLED.ordinal) {
                requireView().findViewById<Group>(R.id.groupPermission).visibility = View.GONE
                requireView().findViewById<LinearLayoutCompat>(R.id.cardGps).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle)?.text =
                    getString(R.string.permission_location_enable)

                requireView().findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                    getString(R.string.permission_location_required_desc, getString(R.string.app_name))
                requireView().findViewById<RazerButton>(R.id.btCancel).text =
                    getString(R.string.cancel)

            }
        } catch (e: Exception) {
            activity?.finish()
        }
    }


    /**
     * Overwrites the three permission texts and currentType but does not call changeModeView, so
     * the image and the visible group stay as they were. A later tap still reports the new type's
     * ordinal to onPositiveClick.
     */
    fun setContent(
        title: String = "",
        message: String = "",
        enableButtonText: String = "",
        type: PermissionType = PermissionType.BLUETOOTH
    ) {
        requireView().findViewById<AppCompatTextView>(R.id.tvDialogTitle)?.text = title
        requireView().findViewById<AppCompatTextView>(R.id.tvDialogMessage)?.text = message
        requireView().findViewById<RazerButton>(R.id.btDialogEnable)?.text = enableButtonText

        currentType = type.ordinal


    }

    companion object {

        private const val KEY_TYPE = "permissionType"

        /**
         * Stores the type in the arguments Bundle, which onViewCreated reads back. For example,
         * passing PermissionType.GPS_PERMISSION.ordinal makes changeModeView show the location
         * title and image, and a tap then sends that ordinal to onPositiveClick.
         */
        fun newInstance(
            styleTheme: Int = R.style.DialogTheme,
            permissionType: Int = PermissionType.BLUETOOTH.ordinal,
            dismissable: Boolean = false
        ) =
            BtPermissionDialogFragment().apply {
                val args = Bundle()
                args.putInt(
                    KEY_TYPE,
                    permissionType
                )
                setStyle(DialogFragment.STYLE_NORMAL, styleTheme)
                arguments = args
                // Keeps this fragment object across configuration changes, so the callbacks and
                // fields set on it are kept as well.
                retainInstance = true
                // Assigned directly instead of through setCancelable; onViewCreated later passes
                // it to isCancelable.
                this.mdismisable = dismissable


            }
    }
}
