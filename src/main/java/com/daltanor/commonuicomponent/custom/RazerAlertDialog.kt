/*
 * Shows a dialog with a title, a message formatted from HTML and two buttons, styled through
 * chained setters that each store a value and return the same dialog. The setters only write
 * fields, and onViewCreated copies those fields into the views, so a setter takes effect only if
 * it is called before the view is created. Title and message come from the arguments written by
 * newInstance. A button click passes dialogType to onPositiveClick or onNegativeClick; the
 * negative button dismisses first, while the positive one leaves the dialog open. showProgress and
 * hideProgress swap the buttons for the dotted progress view and need the binding to exist.
 */
package com.daltanor.commonuicomponent.custom

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiFragmentDialogBinding

class RazerAlertDialog : DialogFragment() {

    /**
     * Set in onCreateView; every binding!! before that throws.
     */
    private var binding: UiFragmentDialogBinding? = null
    private var negativeButtonVisibility = View.VISIBLE
    private var positiveButtonVisibility = View.VISIBLE
    var onPositiveClick: ((type: String) -> Unit)? = null
    var onNegativeClick: ((type: String) -> Unit)? = null
    /**
     * Takes a View visibility constant; with the GONE default the progress view stays hidden
     * unless setDottedVisibility or showProgress changes it.
     */
    private var dottedVisibility: Int = View.GONE

    private var title: String? = ""
    private var message: String? = ""
    private var negativeText: String = ""
    private var positiveText: String = ""
    private var positiveTextColor: Int = Color.WHITE
    private var negativeTextColor: Int = Color.WHITE
    private var alertBackgroundColor: Int = Color.WHITE
    private var titleTextColor: Int = Color.WHITE
    private var messageTextColor: Int = Color.WHITE
    private var negativeTintColor: Int = Color.BLACK
    private var positiveTintColor: Int = Color.GREEN
    /**
     * Handed to both click callbacks; stays DEFAULT unless dialogType is called.
     */
    private var dialogType: String = DEFAULT

    companion object {
        const val DEFAULT = "default"
        fun newInstance(title: String, message: String): RazerAlertDialog {
            return RazerAlertDialog().apply {
                arguments = bundleOf(
                    "title" to title,
                    "message" to message
                )
                // The style is set before the dialog is shown, so the RazerAlertDialog theme
                // applies to the dialog window.
                setStyle(STYLE_NORMAL, R.style.RazerAlertDialog)
            }
        }
    }

    fun dialogType(type: String) {
        this.dialogType = type
    }
    /**
     * The buttons become INVISIBLE rather than GONE, so they keep their space and the layout does
     * not shift while progress shows.
     */
    fun showProgress() {
        binding!!.dottedProgress.visibility = View.VISIBLE
        binding!!.btCancel.visibility = View.INVISIBLE
        binding!!.btOk.visibility = View.INVISIBLE
    }

    /**
     * Makes both buttons VISIBLE whatever values the visibility setters received.
     */
    fun hideProgress() {
        binding!!.dottedProgress.visibility = View.GONE
        binding!!.btCancel.visibility = View.VISIBLE
        binding!!.btOk.visibility = View.VISIBLE
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent view.
        binding = UiFragmentDialogBinding.inflate(inflater)
        return binding!!.root
    }
    fun setDottedVisibility(visibility: Int) : RazerAlertDialog{
        this.dottedVisibility = visibility
        return this
    }
    fun setAlertBackgroundColor(color: Int) : RazerAlertDialog{
        this.alertBackgroundColor = color
        return this
    }
    fun setTitleTextColor(color: Int) : RazerAlertDialog{
        this.titleTextColor = color
        return this
    }
    fun setMessageTextColor(color: Int) : RazerAlertDialog{
        this.messageTextColor = color
        return this
    }

    fun setPositiveTextColor(color: Int): RazerAlertDialog {
        this.positiveTextColor = color
        return this
    }

    fun setNegativeTextColor(color: Int): RazerAlertDialog {
        this.negativeTextColor = color
        return this
    }

    fun setNegativeButtonVisibility(visibility: Int): RazerAlertDialog {
        this.negativeButtonVisibility = visibility
        return this
    }

    fun setPositiveButtonVisibility(visibility: Int): RazerAlertDialog {
        this.positiveButtonVisibility = visibility
        return this
    }

    fun setPositiveTintColor(color: Int) : RazerAlertDialog {
        this.positiveTintColor = color
        return this
    }

    fun setNegativeTintColor(color: Int) : RazerAlertDialog {
        this.negativeTintColor = color
        return this
    }

    fun setPositiveText(positiveText: String): RazerAlertDialog {
        this.positiveText = positiveText
        return this

    }

    fun setNegativeText(negativeText: String): RazerAlertDialog {
        this.negativeText = negativeText
        return this
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here, not in onCreateView; the values are null when no arguments were set.
        title = arguments?.getString("title")
        message = arguments?.getString("message")
        binding!!.alertCard.setCardBackgroundColor(alertBackgroundColor)
        binding!!.tvTitle.text = title
        // The message is parsed as HTML, so tags in it format the text instead of showing as
        // characters.
        binding!!.tvMessage.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        // An empty text keeps the label that the layout defines.
        if (negativeText.isNotEmpty())
            binding!!.btCancel.text = negativeText
        if (positiveText.isNotEmpty())
            binding!!.btOk.text = positiveText
        binding!!.dottedProgress.visibility = dottedVisibility
        // When one button is GONE, the other button's width changes to WRAP_CONTENT. For example,
        // setNegativeButtonVisibility(View.GONE) makes the OK button wrap its own text. INVISIBLE
        // does not trigger this.
        if (negativeButtonVisibility == View.GONE) {
            binding!!.btOk.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (positiveButtonVisibility == View.GONE) {
            binding!!.btCancel.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding!!.btCancel.visibility = negativeButtonVisibility
        binding!!.btOk.visibility = positiveButtonVisibility
        binding!!.tvTitle.setTextColor(titleTextColor)
        binding!!.tvMessage.setTextColor(messageTextColor)
        binding!!.btOk.setTextColor(positiveTextColor)
        binding!!.btCancel.setTextColor(negativeTextColor)
        // valueOf gives the same tint for every button state.
        binding!!.btOk.backgroundTintList = ColorStateList.valueOf(positiveTintColor)
        binding!!.btCancel.backgroundTintList = ColorStateList.valueOf(negativeTintColor)
        binding!!.btCancel.setSingleOnClickListener {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closing.
            dismiss()
            onNegativeClick?.invoke(dialogType)
        }

        // Does not dismiss; the caller closes the dialog or calls showProgress while work runs.
        binding!!.btOk.setSingleOnClickListener { onPositiveClick?.invoke(dialogType) }
    }
}
