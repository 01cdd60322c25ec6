/*
 * Builds a bottom-sheet dialog with a title, body text, positive and negative buttons, a dotted
 * progress indicator and an optional image. Callers chain setters that only store values in
 * fields, and only the background color travels through the fragment arguments, via newInstance.
 * After the view is inflated, onViewCreated calls createView, which binds the views and applies
 * the stored values, so setter calls made after that point don't reach the screen. onCreateDialog
 * opens the sheet fully expanded and pushes it back to expanded whenever a drag starts. The later
 * lifecycle methods toggle the progress indicator and drop both listeners on destroy.
 */
package com.daltanor.phonecooler.ui.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltanor.commonuicomponent.custom.RazerDottedProgressBar
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.customviews.RazerButton

class BottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Every lateinit view is assigned only in createView, so touching one before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomLayout: ConstraintLayout
    private lateinit var btNegative: RazerButton
    private lateinit var btPositive: RazerButton
    private lateinit var tvTitle: TextView
    private lateinit var tvBody: TextView
    private lateinit var progress: RazerDottedProgressBar
    private lateinit var image: ImageView
    /**
     * Key for the background color in the arguments Bundle; newInstance writes the literal "BG",
     * so the two must stay equal.
     */
    private val BACK_GROUND: String = "BG"

    private lateinit var progressLayout: RelativeLayout
    /**
     * Zero means no image; createView sets the resource only when this is nonzero.
     */
    private var imageId: Int = 0

    private var titleTxt: String = ""
    private var bodyTxt: String = ""
    private var negativeTxt: String = ""
    private var positiveTxt: String = ""
    /**
     * Progress, cancel and positive are visible unless set otherwise, while the image starts gone.
     */
    private var progressVisibility: Int = View.VISIBLE
    private var cancelVisibility: Int = View.VISIBLE
    private var imageVisibility: Int = View.GONE
    private var positiveVisibility: Int = View.VISIBLE
    /**
     * The alpha also decides whether the button is enabled: createView enables it only when the
     * value is exactly 1.0f, so 0.5f gives a dimmed, unclickable button.
     */
    private var positiveAlpha: Float = 1f


    /**
     * Copied into isCancelable in onCreateView; with the default false, the back key and outside
     * touches don't close the sheet unless isDimissible(true) is called first.
     */
    private var isDismissible: Boolean = false


    /**
     * For this and the other nullable color and tint fields, null means keep the layout's own
     * look; createView applies each one only when it is non-null.
     */
    private var negativeTextColor: Int? = null
    private var positiveListener: OnPositiveListener? = null
    private var negativeListener: OnNegativeListener? = null

    private var titleTextcolor: Int? = null
    private var bodyTextcolor: Int? = null
    private var positiveTextColor: Int? = null

    private var negativeTint: Int? = null
    private var negativeStrokeTint: Int? = null
    private var positiveTint: Int? = null
    private var positiveStrokeTint: Int? = null

    /**
     * Like the other chained setters, this only stores the value and returns the same instance.
     */
    fun setTitle(title: String): BottomSheetDialog =
        apply { this.titleTxt = title }

    fun setBody(body: String): BottomSheetDialog {
        return apply {
            this.bodyTxt = body
        }
    }

    fun isDimissible(isCancelable: Boolean): BottomSheetDialog {
        return apply {
            this.isDismissible = isCancelable
        }
    }

    fun setPositiveStrokenTint(strokeColor: Int): BottomSheetDialog {
        return apply {
            this.positiveStrokeTint = strokeColor

        }
    }

    fun setPositiveText(text: String): BottomSheetDialog {
        return apply {
            this.positiveTxt = text
        }
    }

    fun setNegativeText(text: String): BottomSheetDialog {
        return apply {
            this.negativeTxt = text
        }
    }

    fun setProgressVisibility(visibility: Int): BottomSheetDialog {
        return apply {
            this.progressVisibility = visibility
        }
    }

    fun setCancelVisibility(visibility: Int): BottomSheetDialog {
        return apply {
            this.cancelVisibility = visibility
        }
    }

    fun setPositiveVisibility(visibility: Int): BottomSheetDialog {
        return apply {
            this.positiveVisibility = visibility
        }
    }

    fun setPositiveClickListener(listener: OnPositiveListener): BottomSheetDialog {
        return apply {
            this.positiveListener = listener
        }
    }

    fun setPositiveAlpha(alpha: Float): BottomSheetDialog {
        return apply {
            this.positiveAlpha = alpha
        }
    }

    /**
     * Setting a negative listener turns the cancel button back on, but a later setCancelVisibility
     * call still wins because both write the same field.
     */
    fun setNegativeClickListener(listener: OnNegativeListener): BottomSheetDialog {
        return apply {
            cancelVisibility = View.VISIBLE
            this.negativeListener = listener
        }
    }

    /**
     * This and the other color setters return Unit, so they can't sit inside a call chain.
     */
    fun setNegativeBackgroundTint(source: Int) {
        this.negativeTint = source
    }

    fun setNegativeStrokeTint(source: Int) {
        this.negativeStrokeTint = source
    }

    fun setNegativeTextColor(color: Int) {
        this.negativeTextColor = color
    }

    fun setTitleTextColor(color: Int) {
        this.titleTextcolor = color
    }

    fun setBodyTextColor(color: Int) {
        this.bodyTextcolor = color
    }

    fun setPositiveTextColor(color: Int) {
        this.positiveTextColor = color
    }

    fun setPositiveBackgroundTint(source: Int) {
        this.positiveTint = source
    }

    companion object {
        /**
         * The color goes in the arguments Bundle, which the framework restores when it recreates
         * the fragment; values stored by the other setters live only in fields.
         */
        fun newInstance(backgroundColor: Int): BottomSheetDialog {
            return BottomSheetDialog().apply {
                val bgBundle = Bundle()
                bgBundle.putInt("BG", backgroundColor)
                arguments = bgBundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_bottom_sheet, container, false)
        // Applies the stored dismissible flag to the DialogFragment when the view is inflated.
        isCancelable = isDismissible
        return view
    }

    /**
     * Binds the views, then text and visibility, then colors. A fill tint sets both background and
     * stroke, then the stroke width is set, and a stroke tint overrides the stroke last; for
     * example, negativeTint red with negativeStrokeTint black gives a red button with a black
     * outline.
     */
    private fun createView(view: View) {
        bottomLayout = view.findViewById(com.daltanor.penny.R.id.bottomLayout)
        tvTitle = view.findViewById(R.id.txtHeader)
        tvBody = view.findViewById(R.id.txtContent)
        btNegative = view.findViewById(R.id.btn_cancel)
        btPositive = view.findViewById(R.id.btn_ok)
        progress = view.findViewById(com.daltanor.penny.R.id.dottedCircle)
        image = view.findViewById(R.id.noController)
        progressLayout = view.findViewById(R.id.progressLayout)
        // Without newInstance the arguments are null, and the layout's own background stays.
        if (arguments != null) {
            bottomLayout.setBackgroundColor(requireArguments().getInt(BACK_GROUND))
        }
        tvTitle.text = titleTxt
        tvBody.text = bodyTxt
        btNegative.text = negativeTxt
        btPositive.text = positiveTxt
        btPositive.alpha = positiveAlpha
        btPositive.isEnabled = (positiveAlpha == 1.0f)
        btNegative.visibility = cancelVisibility
        btPositive.visibility = positiveVisibility
        progress.visibility = progressVisibility
        image.visibility = imageVisibility
        imageId?.let {
            // Check if imageId has been set
            if (imageId != 0) {
                image.setImageResource(imageId)
            }
        }
        // The container is only ever switched on here, so when both the progress and the image are
        // hidden it keeps whatever visibility the layout gives it.
        if (progressVisibility == View.VISIBLE || imageVisibility == View.VISIBLE) {
            progressLayout.visibility = View.VISIBLE
        }
        requireView().findViewById<RazerDottedProgressBar>(R.id.dottedCircle).visibility =
            progressVisibility
        // While progress is shown, the dialog window is stretched to the full width and height.
        if (progressVisibility == View.VISIBLE) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Each listener field is read when the click happens, so listeners set after display still
        // fire, and clicks do nothing once unregister has cleared them.
        btPositive.setSingleOnClickListener {
            positiveListener?.onOk(it)
        }
        btNegative.setSingleOnClickListener {
            negativeListener?.onCancel(it)
        }
        titleTextcolor?.let {
            tvTitle.setTextColor(it)
        }
        bodyTextcolor?.let {
            tvBody.setTextColor(it)
        }
        positiveTextColor?.let {
            btPositive.setTextColor(positiveTextColor!!)
        }

        negativeTextColor?.let {
            btNegative.setTextColor(it)
        }
        // Filling and stroking with the same color makes the button look solid; the stroke-only
        // tints below can still change the outline.
        negativeTint?.let {
            btNegative.setCardBackgroundColor(it)
            btNegative.setStrokeColor(it)
        }
        positiveTint?.let {
            btPositive.setCardBackgroundColor(it)
            btPositive.setStrokeColor(it)
        }
        btPositive.setStrokeWidth(2)
        btNegative.setStrokeWidth(2)
        positiveStrokeTint?.let {
            btPositive.setStrokeColor(it)
        }
        negativeStrokeTint?.let {
            btNegative.setStrokeColor(it)
        }

    }

    fun setImageVisibility(visibility: Int): BottomSheetDialog = apply {
        this.imageVisibility = visibility
    }

    fun setImage(imageId: Int): BottomSheetDialog = apply {
        this.imageId = imageId
    }

    interface OnPositiveListener {
        fun onOk(view: View)
    }

    interface OnNegativeListener {
        fun onCancel(view: View)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        createView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // The keyboard starts hidden, and the window resizes when it appears.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // The cast holds because BottomSheetDialogFragment's onCreateDialog builds a material
        // BottomSheetDialog; design_bottom_sheet is the container that BottomSheetBehavior is
        // attached to.
        dialog.setOnShowListener {
            val bottomSheetDialog = it as com.google.android.material.bottomsheet.BottomSheetDialog
            val parentLayout =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            val behavior = BottomSheetBehavior.from(parentLayout!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // setBottomSheetCallback replaces any earlier callback; only state changes matter
            // here, so onSlide is left empty.
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Keep the sheet expanded when the user starts dragging it
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        return dialog
    }

    /**
     * Reapplies the progress visibility, so a sheet that comes back after onStop shows its
     * indicator again.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<RazerDottedProgressBar>(R.id.dottedCircle).visibility =
            progressVisibility
    }

    override fun onStop() {
        super.onStop()
        // Hides the dotted circle only when it was meant to be visible, which pairs with onStart.
        if (progressVisibility == View.VISIBLE)
            requireView().findViewById<RazerDottedProgressBar>(R.id.dottedCircle).visibility =
                View.GONE
    }

    /**
     * Runs before super.onDestroyView so requireView still finds the view.
     */
    override fun onDestroyView() {
        requireView().findViewById<RazerDottedProgressBar>(R.id.dottedCircle).visibility =
            View.GONE
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregister()
    }

    /**
     * Clears both listeners so the fragment stops holding the callers' objects after destroy.
     */
    private fun unregister() {
        negativeListener?.let {
            negativeListener = null
        }
        positiveListener?.let {
            positiveListener = null
        }

    }

    /**
     * Rounded rectangle drawable built from a fill color list, a stroke width and color, and a
     * corner radius.
     */
    inner class GradientShape(
        bgColor: ColorStateList,
        pStrokeWidth: Int,
        pStrokeColor: Int,
        coRadius: Float
    ) : GradientDrawable() {
        init {
            this.setColor(bgColor)
            this.setStroke(pStrokeWidth, pStrokeColor)
            this.shape = RECTANGLE
            this.cornerRadius = coRadius
        }
    }

}
