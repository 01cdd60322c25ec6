/*
 * Shows a modal card with a title, an HTML message and up to two buttons, all set up through
 * chained setters before the dialog is shown. newInstance puts the title and message into the
 * fragment arguments and applies the R.style.AlertDialog style; every other option lives in plain
 * fields of the instance. onViewCreated reads the arguments and all fields once and pushes them
 * onto the inflated views, so a setter called after the view exists changes nothing visible until
 * the view is created again. Either button dismisses the dialog and then hands the dialogType
 * string to onPositiveClick or onNegativeClick.
 */
package com.daltanor.phonecooler.customviews

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.setSingleOnClickListener

class AlertDialog : DialogFragment() {

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MSG = "message"

        /**
         * Starting value of dialogType, so the click callbacks receive this string when
         * dialogType() is never called.
         */
        const val DEFAULT = "default"
        /**
         * Title and message go into the arguments Bundle rather than into fields, and
         * onViewCreated reads them back from there.
         */
        fun newInstance(title: String, message: String): AlertDialog {
            val arg = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MSG, message)
            }
            val fragment = AlertDialog()
            fragment.arguments = arg
            fragment.setStyle(STYLE_NORMAL, R.style.AlertDialog)
            return fragment
        }
    }


    /**
     * Overwritten in onViewCreated from the arguments; nullable because Bundle.getString returns
     * null for a missing key.
     */
    private var title: String? = ""
    private var message: String? = ""
    /**
     * An empty string keeps whatever button text the layout supplies, because onViewCreated
     * assigns button texts only when they are non-empty.
     */
    private var negativeTxt: String = ""
    private var positiveTxt: String = ""
    /**
     * Holds View.VISIBLE or View.GONE as set by showNegativeButton; GONE also makes the other
     * button wrap its content.
     */
    private var cancelVisibility: Int = View.VISIBLE
    private var okVisibility: Int = View.VISIBLE
    private var positiveTxtColor: Int = Color.WHITE
    private var negativeTxtColor: Int = Color.WHITE
    private var titleColor: Int = Color.WHITE
    private var bodyColor: Int = Color.WHITE
    private var messageColor: Int = Color.WHITE
    private var negativeTintColor: Int = Color.BLACK
    private var positiveTintColor: Int = Color.GREEN
    private var dialogType = DEFAULT
    /**
     * Invoked after dismiss with the current dialogType, so one listener can tell which kind of
     * dialog the press came from.
     */
    var onPositiveClick: ((String) -> Unit)? = null
    var onNegativeClick: ((String) -> Unit)? = null


    override fun dismiss() {
        super.dismiss()
    }


    /**
     * Each setter only stores a value and returns this so calls can be chained; nothing reaches
     * the views until onViewCreated.
     */
    fun setPositiveText(text: String): AlertDialog {
        positiveTxt = text
        return this
    }

    fun setPositiveTextColor(textColor: Int): AlertDialog {
        positiveTxtColor = textColor
        return this
    }

    fun setNegativeTextColor(textColor: Int): AlertDialog {
        negativeTxtColor = textColor
        return this
    }
    fun setTitleTextColor(textColor: Int): AlertDialog {
        titleColor = textColor
        return this
    }


    fun setBodyColor(color:Int):AlertDialog{
        bodyColor = color
        return this
    }
    fun setMessageTextColor(textColor: Int): AlertDialog {
        messageColor = textColor
        return this
    }

    fun setPositiveTintColor(tintColor: Int): AlertDialog {
        positiveTintColor = tintColor
        return this
    }


    fun setNegativeTintColor(tintColor: Int): AlertDialog {
        negativeTintColor = tintColor
        return this
    }


    fun setNegativeText(text: String): AlertDialog {
        negativeTxt = text
        return this
    }

    fun showNegativeButton(willShow: Boolean): AlertDialog {
        cancelVisibility = if (willShow) View.VISIBLE else View.GONE
        return this
    }

    fun showPositiveButton(willShow: Boolean): AlertDialog {
        okVisibility = if (willShow) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Unlike the other setters this returns Unit, so it cannot sit inside a setter chain; the
     * string is passed unchanged to both click callbacks.
     */
    fun dialogType(type: String) {
        dialogType = type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(R.layout.fragment_alert_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CardView>(R.id.cvAlertBody).setCardBackgroundColor(bodyColor)
        title = arguments?.getString(KEY_TITLE)
        message = arguments?.getString(KEY_MSG)
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = title

        // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older releases use the deprecated
        // one-argument overload; on both paths the message is parsed as HTML, so tags are rendered
        // rather than shown as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<AppCompatTextView>(R.id.tvMessage).text =
                Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            requireView().findViewById<AppCompatTextView>(R.id.tvMessage).text =
                Html.fromHtml(message)
        }

        if (negativeTxt.isNotEmpty()) {
            requireView().findViewById<RazerButton>(R.id.btCancel).text = negativeTxt
        }
        if (positiveTxt.isNotEmpty()) {
            requireView().findViewById<RazerButton>(R.id.btOk).text = positiveTxt
        }

        // With the cancel button hidden, the OK button's layout width is switched to WRAP_CONTENT;
        // the next block does the same for cancel when OK is hidden.
        if (cancelVisibility == View.GONE) {
            requireView().findViewById<RazerButton>(R.id.btOk).layoutParams.width =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (okVisibility == View.GONE) {
            requireView().findViewById<RazerButton>(R.id.btCancel).layoutParams.width =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }

        requireView().findViewById<RazerButton>(R.id.btCancel).visibility = cancelVisibility
        requireView().findViewById<RazerButton>(R.id.btOk).visibility = okVisibility
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(titleColor)
        requireView().findViewById<AppCompatTextView>(R.id.tvMessage).setTextColor(messageColor)
        requireView().findViewById<RazerButton>(R.id.btOk).setTextColor(positiveTxtColor)
        requireView().findViewById<RazerButton>(R.id.btCancel).setTextColor(negativeTxtColor)
        // backgroundTintList needs a ColorStateList, and valueOf builds one that uses the same
        // color in every state.
        requireView().findViewById<RazerButton>(R.id.btOk)
            .backgroundTintList = ColorStateList.valueOf(positiveTintColor)
        requireView().findViewById<RazerButton>(R.id.btCancel)
            .backgroundTintList = ColorStateList.valueOf(negativeTintColor)

        // The dialog is dismissed first and the callback then gets dialogType; with no callback
        // set, a press only dismisses.
        requireView().findViewById<RazerButton>(R.id.btCancel).setSingleOnClickListener {
            dismiss()
            onNegativeClick?.invoke(dialogType)
        }

        requireView().findViewById<RazerButton>(R.id.btOk).setSingleOnClickListener {
            dismiss()
            onPositiveClick?.invoke(dialogType)
        }
    }


}
