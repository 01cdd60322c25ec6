/*
 * A full-screen dialog with two buttons that forward the user's choice to an ActivateListener
 * supplied by the caller. The window is stretched to match its parent in both onStart and
 * onResume, and the listener is dropped when the dialog is dismissed. Only the not-now button
 * dismisses the dialog itself; the activate button does not dismiss it here.
 */
package com.daltanor.phonecooler.ui.dashboard

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton
import com.daltanor.phonecooler.utils.setSingleOnClickListener

class FragmentNotificationsActivate : DialogFragment() {
    /**
     * Held only in this field, so a recreated instance has no listener until setListener is called
     * again. While it is null, the buttons do nothing beyond the not-now dismissal.
     */
    private var listener: ActivateListener? = null
    private var showSettings = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_enable_hazel, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(
            STYLE_NO_TITLE,
            R.style.fullscreenDialog
        )
    }

    fun setListener(activateListener: ActivateListener) {
        this.listener = activateListener
    }

    override fun onStart() {
        super.onStart()
        // Sizing is skipped when no dialog exists.
        val d = getDialog()
        if (d != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            d.window!!.setLayout(width, height)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared before calling super, so no callback reaches the listener after dismissal.
        listener = null
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RazerButton>(R.id.activate)
            .setSingleOnClickListener {
                if (listener != null) {
                    listener?.activate()
                }
            }

        requireView().findViewById<RazerButton>(R.id.notNow).setOnClickListener {
            if (listener != null) {
                listener?.notNow()
            }
            // Lets the dismissal go through even after the host has saved its state, although that
            // dismissal is then not kept in the saved state.
            dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onPause() {
        super.onPause()
    }

    interface ActivateListener {
        fun notNow()
        fun activate()
        fun settings()
    }
}
