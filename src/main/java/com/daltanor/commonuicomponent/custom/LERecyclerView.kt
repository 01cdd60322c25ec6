/*
 * A ConstraintLayout that inflates a RecyclerView together with loading, empty and error overlays,
 * and switches which overlay is shown. XML attributes set the default texts and icons for the
 * empty and error overlays. showEmptyView and showErrorView fall back to these stored defaults for
 * any argument passed as null. The private setters store each value and hide the matching child
 * view when the text is null or empty, or the icon is -1 or 0. The show methods only toggle the
 * overlays, while hideRecyclerView controls the list's own visibility separately.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.use
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.commonuicomponent.utils.setButtonTintListWithColor
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiCustomRecyclerLayoutBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerEmptyViewBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerErrorViewBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerLoadingViewBinding

class LERecyclerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * attachToParent is true, so the inflated layout's children are added directly under this
     * view.
     */
    private val layoutBinding = UiCustomRecyclerLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private val errorBinding: UiRecyclerErrorViewBinding = layoutBinding.customErrorView

    private val emptyBinding: UiRecyclerEmptyViewBinding = layoutBinding.customEmptyView

    private val loadingBinding: UiRecyclerLoadingViewBinding = layoutBinding.customProgressView

    val recyclerView: RecyclerView = layoutBinding.customRecyclerView


    /**
     * Properties and the init block run in declaration order, so the bindings above already exist
     * when init reads this. init recycles the array through use, so it must not be read
     * afterwards.
     */
    private val styledAttributes = if (attrs == null) null else context.obtainStyledAttributes(attrs, R.styleable.LERecyclerView)
    /**
     * These hold the last values applied. An empty string or -1 means the related child view stays
     * hidden. errorDes and errorBtText are never read from attributes, so they change only through
     * showErrorView.
     */
    private var errorText: String? = ""
    private var errorDes: String? = ""
    private var errorBtText: String? = ""
    private var errorIconRes: Int? = -1

    private var emptyText: String? = ""
    private var emptyDes: String? = ""
    private var emptyIconRes: Int? = -1


    init {
        // use recycles the TypedArray when the block ends, even if a setter throws.
        styledAttributes?.use {
            setErrorText(styledAttributes.getString(R.styleable.LERecyclerView_ler_errorText))
            // getResourceId returns the passed default of -1 when the attribute is absent, and
            // setErrorIcon treats -1 as no icon.
            setErrorIcon(styledAttributes.useOrDefault(-1) { sa, v -> sa.getResourceId(R.styleable.LERecyclerView_ler_errorIcon, v) })

            setEmptyText(styledAttributes.getString(R.styleable.LERecyclerView_ler_emptyText))
            setEmptyDes(styledAttributes.getString(R.styleable.LERecyclerView_ler_emptyDes))
            setEmptyIcon(styledAttributes.useOrDefault(-1) { sa, v -> sa.getResourceId(R.styleable.LERecyclerView_ler_emptyIcon, v) })
        }

    }

    /**
     * Just calls usage(this, default). The fallback comes from the lambda passing default on to
     * getResourceId, not from this helper.
     */
    fun <T, R> T.useOrDefault(default: R, usage: (T, R) -> R): R = usage(this, default)


    /**
     * Hides every overlay but leaves the RecyclerView's visibility unchanged.
     */
    fun hideAllViews() {
        loadingBinding.dottedProgress.isVisible = false
        loadingBinding.root.isVisible = false
        errorBinding.root.isVisible = false
        emptyBinding.root.isVisible = false
    }

    fun hideRecyclerView(hide: Boolean) {
        // isInvisible keeps the list's layout space, whereas isGone would collapse it.
        layoutBinding.customRecyclerView.isInvisible = hide
    }

    /**
     * Acts on the error overlay's button, the same view that setOnRetryClickListener wires.
     */
    fun setEmptyButtonTintColor(bgColor: Int, txtColor: Int) {
        errorBinding.errorButton.setButtonTintListWithColor(bgColor)
        errorBinding.errorButton.setTextColor(txtColor)
    }

    fun setEmptyMsgAppearance(style: Int) {
        emptyBinding.emptyDescription.setTextAppearance(style)
    }

    /**
     * TextView.textSize is interpreted in scaled pixels (sp).
     */
    fun setEmptyMsgSize(size: Float) {
        emptyBinding.emptyDescription.textSize = size
    }

    fun setEmptyTitleAppearance(style: Int) {
        emptyBinding.emptyTitle.setTextAppearance(style)
    }

    fun setEmptyTitleSize(size: Float) {
        emptyBinding.emptyTitle.textSize = size
    }

    fun setErrorButtonPadding(left: Int, top: Int, right: Int, bottom: Int) {
        errorBinding.errorButton.setPadding(left, top, right, bottom)
    }

    fun setErrorButtonSize(size: Float) {
        errorBinding.errorButton.textSize = size
    }

    fun setErrorIconPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Pads the image of the error overlay, which is also shown or hidden by setErrorIcon.
        errorBinding.emptyImage.setPadding(left, top, right, bottom)
    }

    fun setErrorMsgAppearance(style: Int) {
        errorBinding.emptyDescription.setTextAppearance(style)
    }

    fun setErrorMsgSize(size: Float) {
        errorBinding.emptyDescription.textSize = size
    }

    fun setErrorTitleAppearance(style: Int) {
        errorBinding.emptyTitle.setTextAppearance(style)
    }

    fun setErrorTitleSize(size: Float) {
        errorBinding.emptyTitle.textSize = size
    }

    fun setOnRetryClickListener(callback: () -> Unit) {
        // The button is visible only once a button text has been given, because errorBtText starts
        // out empty.
        errorBinding.errorButton.setSingleOnClickListener {
            callback.invoke()
        }
    }

    /**
     * Each private setter below stores its value even when it is null or empty, so the next show
     * call without that argument reuses it.
     */
    private fun setEmptyDes(des: String?) {
        emptyDes = des
        if (des.isNullOrEmpty()) {
            emptyBinding.emptyDescription.isGone = true
        } else {
            emptyBinding.emptyDescription.isVisible = true
            emptyBinding.emptyDescription.text = des
        }
    }

    // -1 and 0 both mean "no icon"
    private fun setEmptyIcon(iconId: Int?) {
        emptyIconRes = iconId
        if (iconId == -1 || iconId == 0) {
            emptyBinding.emptyImage.isGone = true
        } else {
            emptyBinding.emptyImage.isVisible = true
            emptyBinding.emptyImage.setImageResource(iconId!!)
        }
    }

    private fun setEmptyText(text: String?) {
        emptyText = text
        if (text.isNullOrEmpty()) {
            emptyBinding.emptyTitle.isGone = true
        } else {
            emptyBinding.emptyTitle.isVisible = true
            emptyBinding.emptyTitle.text = text
        }
    }

    private fun setErrorBtText(text: String?) {
        errorBtText = text
        if (text.isNullOrEmpty()) {
            errorBinding.errorButton.isGone = true
        } else {
            errorBinding.errorButton.isVisible = true
            errorBinding.errorButton.text = text
        }
    }

    private fun setErrorDesText(des: String?) {
        errorDes = des
        if (des.isNullOrEmpty()) {
            errorBinding.emptyDescription.isGone = true
        } else {
            errorBinding.emptyDescription.isVisible = true
            errorBinding.emptyDescription.text = des
        }
    }

    // -1 and 0 both mean "no icon"
    private fun setErrorIcon(iconId: Int?) {
        errorIconRes = iconId
        if (iconId == -1 || iconId == 0) {
            errorBinding.emptyImage.isGone = true
        } else {
            errorBinding.emptyImage.isVisible = true
            errorBinding.emptyImage.setImageResource(iconId!!)
        }
    }

    private fun setErrorText(text: String?) {
        errorText = text
        if (text.isNullOrEmpty()) {
            errorBinding.emptyTitle.isGone = true
        } else {
            errorBinding.emptyTitle.isVisible = true
            errorBinding.emptyTitle.text = text
        }
    }

    /**
     * Worked example: showEmptyView("No items") sets the title and keeps the stored description
     * and icon. A later showEmptyView() shows "No items" again, because setEmptyText stored it.
     */
    fun showEmptyView(emptyMsg: String? = null, emptyDesMsg: String? = null, emptyImg: Int? = null) {

        setEmptyText(emptyMsg ?: emptyText)
        setEmptyDes(emptyDesMsg ?: emptyDes)
        setEmptyIcon(emptyImg ?: emptyIconRes)

        // Hides loading and error, then shows the empty overlay. The RecyclerView is left as it
        // was.
        loadingBinding.dottedProgress.isVisible = false
        loadingBinding.root.isVisible = false
        errorBinding.root.isVisible = false
        emptyBinding.root.isVisible = true
        emptyBinding.root.isVisible = true
    }

    /**
     * emptyBtText is the error button's label. Example: showErrorView("Failed", emptyBtText =
     * "Retry") shows the title and button. The description stays hidden unless errorDesMsg was
     * given now or in an earlier call.
     */
    fun showErrorView(errorMsg: String? = null, errorDesMsg: String? = null, emptyBtText: String? = null, emptyImg: Int? = null) {

        setErrorText(errorMsg ?: errorText)
        setErrorDesText(errorDesMsg ?: errorDes)
        setErrorBtText(emptyBtText ?: errorBtText)
        setErrorIcon(emptyImg ?: errorIconRes)

        loadingBinding.root.isVisible = false
        emptyBinding.root.isVisible = false
        errorBinding.root.isVisible = true
    }

    /**
     * Leaves all stored texts and icons untouched, so a later showEmptyView or showErrorView
     * restores them.
     */
    fun showLoadingView() {
        emptyBinding.root.isVisible = false
        errorBinding.root.isVisible = false

        loadingBinding.dottedProgress.isVisible = true
        loadingBinding.root.isVisible = true
    }


}
