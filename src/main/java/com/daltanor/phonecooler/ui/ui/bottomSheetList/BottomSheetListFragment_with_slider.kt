/*
 * Shows a bottom-sheet list dialog like BottomSheetListFragment, but with a Slider named
 * brightnessSeekBar and without description text. Before showing, a caller sets the title, list,
 * cancelability, a Slider.OnChangeListener and initialiBrightnessValue. onViewCreated builds the
 * list, then clamps and applies the starting slider value, and only after that attaches the
 * caller's listener and this fragment's own. onDestroyView detaches the caller's listener again.
 * Only the background colour lives in arguments; every other setting is a plain field read when
 * the view is built.
 */
package com.daltanor.phonecooler.ui.ui.bottomSheetList

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.VerticalItemDecoration
import kotlinx.android.synthetic.main.fragment_bottom_sheet_list_with_slider.*
import kotlinx.android.synthetic.main.fragment_bottom_sheet_list_with_slider.view.*

class BottomSheetListFragment_with_slider : BottomSheetDialogFragment(), Slider.OnChangeListener {
    private var sheetTile: String = ""
    private var isDismissible: Boolean = true
    private var bottomSheetListAdapter: BottomSheetListAdapter? = null

    private var listItems: List<BottomSheetListItem>? = null
    private var itemClickListener: ((position: Int, item: BottomSheetListItem) -> Unit)? = null

    // Stored here and attached only in onViewCreated, so a listener set after the view exists
    // never receives slider changes.
    var sliderListener: Slider.OnChangeListener? = null
    // Read once in onViewCreated and clamped there; changing it after the view is built does not
    // move the slider.
    var initialiBrightnessValue = 1.0f

    companion object {
        private const val BACK_GROUND = "BG"

        fun newInstance(backgroundColor: Int): BottomSheetListFragment_with_slider {
            val bottomSheetListFragment = BottomSheetListFragment_with_slider()
            val bundle = Bundle()
            bundle.putInt(BACK_GROUND, backgroundColor)
            bottomSheetListFragment.arguments = bundle
            return bottomSheetListFragment
        }
    }


    fun setSheetTitle(text: String): BottomSheetDialogFragment {
        sheetTile = text
        return this
    }


    fun setLisItems(listItems: List<BottomSheetListItem>): BottomSheetDialogFragment {
        this.listItems = listItems
        return this
    }



    // Only stores the listener; onViewCreated attaches it and onDestroyView removes it.
    fun setProgressListener(listener: Slider.OnChangeListener) {
        sliderListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the same listener instance that onViewCreated added, so the slider stops calling
        // back into the caller once the view is gone.
        sliderListener?.let { brightnessSeekBar.removeOnChangeListener(it) }
    }

    fun isDimissible(isCancelable: Boolean): BottomSheetDialogFragment {
        isDismissible = isCancelable
        return this
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetListDialog)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheetInternal: FrameLayout? =
                bottomSheetDialog.findViewById(R.id.design_bottom_sheet)

            @SuppressLint("RestrictedApi") val behavior =
                BottomSheetBehavior.from(bottomSheetInternal!!)

            behavior.isDraggable = true
            behavior.isFitToContents = true

            behavior.halfExpandedRatio = .000001f
            behavior.peekHeight = 0
            // Opens the sheet fully when shown; with peekHeight 0 its collapsed position has zero
            // height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            behavior.addBottomSheetCallback(object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                // An offset of 0 is the collapsed, zero-height point; setting STATE_HIDDEN there
                // lets the BottomSheetDialog cancel itself.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Hide the sheet once it has been dragged all the way down
                    if (slideOffset == 0.0f) {
                        behavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
            })
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_bottom_sheet_list_with_slider, container, false)
        // The dialog is cancelable according to isDismissible.
        setCancelable(isDismissible)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init(view)

        // Keep the starting value between one step and the slider maximum
        var brightnessValue = initialiBrightnessValue
        // For example, with stepSize 0.1 and valueTo 1.0, a start of 0.0 becomes 0.1, 1.5 becomes
        // 1.0 and 0.5 is kept.
        if ((brightnessValue < view.brightnessSeekBar.stepSize))
            brightnessValue = view.brightnessSeekBar.stepSize
        else if (brightnessValue > view.brightnessSeekBar.valueTo)
            brightnessValue = view.brightnessSeekBar.valueTo

        // The value is set before any listener is attached, so applying the starting value fires
        // no onValueChange callback to the caller.
        view.brightnessSeekBar.value = brightnessValue
        sliderListener?.let { view.brightnessSeekBar.addOnChangeListener(it) }
        view.brightnessSeekBar.addOnChangeListener(this@BottomSheetListFragment_with_slider)
    }

    private fun init(view: View) {
        // This layout has no description view, so only the title is filled in.
        tvBottomTitle.text = sheetTile

        if (arguments != null) {
            bottomLayout.setBackgroundColor(requireArguments().getInt(BACK_GROUND))
        }

        // The adapter is built only when a list was set before the view was created; otherwise the
        // RecyclerView stays empty.
        listItems?.let {
            bottomSheetListAdapter = BottomSheetListAdapter(
                requireContext(),
                it
            )
            view.rvBottomSheet.apply {
                layoutManager = LinearLayoutManager(requireContext())
                val dimenPix = resources.getDimensionPixelSize(R.dimen._1dp)
                addItemDecoration(
                    VerticalItemDecoration(
                        divHeight = dimenPix
                    )
                )
                adapter = bottomSheetListAdapter
            }

            // The lambda reads itemClickListener at tap time, so onListItemClick may be called
            // before or after the view exists.
            bottomSheetListAdapter?.onItemItemClick = { position, item ->
                itemClickListener?.invoke(
                    position, item
                )
            }
        }
    }

    fun onListItemClick(onListItemClick: (position: Int, item: BottomSheetListItem) -> Unit) {
        itemClickListener = onListItemClick
    }

    // Before init has run, or when no list was set, the adapter is null and the new items are
    // dropped.
    fun modifyAdapterItems(listItems: List<BottomSheetListItem>) {
        bottomSheetListAdapter?.setListItems(listItems)
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
    }


}
