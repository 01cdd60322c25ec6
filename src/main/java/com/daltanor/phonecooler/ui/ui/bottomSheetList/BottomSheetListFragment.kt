/*
 * Shows a bottom-sheet dialog with a title, a description and a clickable list, configured by
 * chained setters before it is shown. newInstance puts only the background colour into arguments.
 * Title, description, list, cancelability and click callback are plain fields read in onCreateView
 * and onViewCreated, so setters only take effect if called before the view is built.
 * onCreateDialog opens the sheet fully when it appears and hides it once it is dragged down to its
 * collapsed point. Row taps travel from the adapter through itemClickListener to the caller.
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
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.utils.VerticalItemDecoration
import kotlinx.android.synthetic.main.fragmnet_bottom_sheet_list.*
import kotlinx.android.synthetic.main.fragmnet_bottom_sheet_list.view.*

class BottomSheetListFragment : BottomSheetDialogFragment() {

    private var sheetTile: String = ""
    private var sheetDescription: String = ""
    private var isDismissible: Boolean = true
    private var bottomSheetListAdapter: BottomSheetListAdapter? = null

    // When no list is set, the RecyclerView gets no adapter and modifyAdapterItems does nothing.
    private var listItems: List<BottomSheetListItem>? = null
    private var itemClickListener: ((position: Int, item: BottomSheetListItem) -> Unit)? = null

    companion object {
        private const val BACK_GROUND = "BG"

        fun newInstance(backgroundColor: Int): BottomSheetListFragment {
            val bottomSheetListFragment = BottomSheetListFragment()
            val bundle = Bundle()
            bundle.putInt(BACK_GROUND, backgroundColor)
            bottomSheetListFragment.arguments = bundle
            return bottomSheetListFragment
        }
    }


    // Each setter returns this so calls can be chained, typed as the base class.
    fun setSheetTitle(text: String): BottomSheetDialogFragment {
        sheetTile = text
        return this
    }

    fun setSheetDescription(text: String): BottomSheetDialogFragment {
        sheetDescription = text
        return this
    }

    fun setLisItems(listItems: List<BottomSheetListItem>): BottomSheetDialogFragment {
        this.listItems = listItems
        return this
    }

    fun isDimissible(isCancelable: Boolean): BottomSheetDialogFragment {
        isDismissible = isCancelable
        return this
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the dialog the project's list style with no title bar; it is set here because the
        // base class creates the dialog later, in onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetListDialog)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container with id design_bottom_sheet is looked up once the dialog is shown,
        // and the !! throws if it is not found.
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheetInternal: FrameLayout? =
                bottomSheetDialog.findViewById(R.id.design_bottom_sheet)

            @SuppressLint("RestrictedApi") val behavior =
                BottomSheetBehavior.from(bottomSheetInternal!!)

            behavior.isDraggable = true
            behavior.isFitToContents = true

            behavior.halfExpandedRatio = .000001f
            // With peekHeight 0 the collapsed position has zero height, and since isFitToContents
            // is true STATE_EXPANDED opens the sheet to the height of its content.
            behavior.peekHeight = 0
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            behavior.addBottomSheetCallback(object : BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}
                // slideOffset goes from 0 at the collapsed position to 1 when fully expanded, so 0
                // means the sheet has reached the zero-height collapsed point; STATE_HIDDEN then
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
        val view = inflater.inflate(R.layout.fragmnet_bottom_sheet_list, container, false)
        // The dialog is cancelable according to isDismissible.
        setCancelable(isDismissible)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init(view)
    }

    private fun init(view: View) {
        tvBottomTitle.text = sheetTile
        tvBottomDescription.text = sheetDescription

        // A fragment made without newInstance has no arguments and keeps the layout's own
        // background.
        if (arguments != null) {
            bottomLayout.setBackgroundColor(requireArguments().getInt(BACK_GROUND))
        }

        // The adapter is built from the list set before the view was created; a later setLisItems
        // call does not reach it, only modifyAdapterItems does.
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

            // The lambda reads itemClickListener at tap time, so onListItemClick works whether it
            // is called before or after the view exists.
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

    // Replaces the rows of the live adapter; before init has run, or when no list was given, the
    // adapter is null and the call does nothing.
    fun modifyAdapterItems(listItems: List<BottomSheetListItem>) {
        bottomSheetListAdapter?.setListItems(listItems)
    }


}
