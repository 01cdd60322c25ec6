package com.dorlaren.view.fragments

import android.util.DisplayMetrics
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.helper.GridSpacingFixedSizeItemDecoration
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.pow
import kotlin.math.sqrt
import timber.log.Timber

class ChromaPickerFragment : Fragment(R.layout.layout_color_picker) {

    /**
     * Used as the screen diagonal until calculateScreenSize replaces it.
     */
    private var screenInches = 5.00

    private var colorAdapter: LibraryColorAdapter? = null

    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>
    private var smoothScroller: LinearSmoothScroller? = null

    internal var selectedChromaMode: ChromaKitMode? = null

    private var chromaConfigData: ChromaConfiguration? = null

    /**
     * Marks exactly one of the four direction icons as selected and sets the label and its content
     * description to the same text. A value that matches none of the four leaves every view
     * unchanged.
     */
    private fun setDirectionSelection(direction: ChromaModeProperty) {
        when (direction.value) {
            ChromaDirection.IN.value -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionIn).isSelected =
                    true
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOut).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionRight).isSelected =
                    false
                // A non-null customization list takes precedence over the built-in string. If it
                // has no entry whose id matches this direction, the label and description are set
                // to null rather than falling back.
                if (direction.tempCustomization != null) {
                    val inDirection =
                        direction.tempCustomization?.firstOrNull { item ->
                            item.id == ChromaDirection.IN.value
                        }
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        inDirection?.selectedName
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        inDirection?.selectedName
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        getString(R.string.direction_inward)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        getString(R.string.direction_inward)
                }
            }
            ChromaDirection.OUT.value -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionIn).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOut).isSelected =
                    true
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionRight).isSelected =
                    false
                if (direction.tempCustomization != null) {
                    val outDirection =
                        direction.tempCustomization?.firstOrNull { item ->
                            item.id == ChromaDirection.OUT.value
                        }
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        outDirection?.selectedName
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        outDirection?.selectedName
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        getString(R.string.direction_outward)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        getString(R.string.direction_outward)
                }
            }
            ChromaDirection.LEFT_TO_RIGHT.value -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionIn).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOut).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft).isSelected =
                    true
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionRight).isSelected =
                    false
                if (direction.tempCustomization != null) {
                    val outDirection =
                        direction.tempCustomization?.firstOrNull { item ->
                            item.id == ChromaDirection.LEFT_TO_RIGHT.value
                        }
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        outDirection?.selectedName
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        outDirection?.selectedName
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        getString(R.string.direction_left)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        getString(R.string.direction_left)
                }
            }
            ChromaDirection.RIGHT_TO_LEFT.value -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionIn).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOut).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft).isSelected =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionRight).isSelected =
                    true
                if (direction.tempCustomization != null) {
                    val outDirection =
                        direction.tempCustomization?.firstOrNull { item ->
                            item.id == ChromaDirection.RIGHT_TO_LEFT.value
                        }
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        outDirection?.selectedName
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        outDirection?.selectedName
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).text =
                        getString(R.string.direction_right)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirectionMode).contentDescription =
                        getString(R.string.direction_right)
                }
            }
        }
    }

    private fun setBehaviourOffset() {
        val groupLibrary = requireView().findViewById<Group>(R.id.groupColorLib)
        // BottomSheetBehavior rejects ratios outside the open range 0 to 1. This needs the sheet
        // half open further when the library group is visible. behavior must be initialised before
        // this runs.
        val offsetValue = if (groupLibrary.isVisible) 0.3f else 0.1f
        behavior.halfExpandedRatio = offsetValue
    }

    private fun calculateScreenSize() {
        val displayMetrics = DisplayMetrics()
        // With no activity the metrics keep their zero defaults, so both divisions are 0/0 and
        // screenInches becomes NaN.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val screenWidthPx = displayMetrics.widthPixels
        val screenHeightPx = displayMetrics.heightPixels
        val dpiX = displayMetrics.xdpi
        val dpiY = displayMetrics.ydpi
        val screenInchesX = screenWidthPx.toDouble() / dpiX
        val screenInchesY = screenHeightPx.toDouble() / dpiY
        // Diagonal in inches from each axis's pixels over its own dpi. For example, 1080x1920 px
        // at 480 dpi on both axes gives 2.25 and 4.0 inches, so sqrt(5.0625 + 16) is about 4.59.
        screenInches =
            sqrt(screenInchesX.pow(2.0) + screenInchesY.pow(2.0))
        Timber.e("screenInches $screenInches")
    }

    private fun setLibraryItems(hasMute: Boolean, has7color: Boolean) {
        val mContext = requireContext()

        // Kept for later scrolls. SNAP_TO_START aligns the target item with the top edge of the
        // list.
        smoothScroller = object : LinearSmoothScroller(mContext) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        val vWidth_a = resources.displayMetrics.widthPixels
        // Screen width less a 32dp margin on each side. For example, 1080 px at density 3 gives
        // 1080 - 2×96 = 888 px.
        val vWidth = vWidth_a - (resources.getDimension(R.dimen._32dp) * 2)
        val manager = GridLayoutManager(mContext, 8)
        val spacing = resources.getDimensionPixelSize(R.dimen._26dp)
        val fixedSideSpacing = resources.getDimensionPixelSize(R.dimen._10dp)
        // Every call adds a further decoration to the same RecyclerView, so this should run once
        // per view. The column count here must stay equal to the GridLayoutManager span count.
        requireView().findViewById<RecyclerView>(R.id.rvColors).addItemDecoration(
            GridSpacingFixedSizeItemDecoration(
                vWidth.toInt(), 8, spacing, fixedSideSpacing
            )
        )
        if (has7color) {
            // The first item is wider so that the first row holds seven entries
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 2 else 1
                }
            }
        }

        // Both counts fill exactly two rows of 8 spans. With the wide first item, 2 + 14×1 = 16
        // spans, and without it, 16 items × 1 = 16.
        val colorListSize = if (has7color) 15 else 16
        // Throws if the configuration or its common library list is null, so it has to be set
        // before this is called.
        colorAdapter = LibraryColorAdapter(
            mContext,
            chromaConfigData?.commonLibColorList!!,
            colorListSize,
            hasMute,
            has7color
        )
        requireView().findViewById<RecyclerView>(R.id.rvColors).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rvColors).adapter = colorAdapter
        colorAdapter?.setClickListener(libClickListener)
    }

    // Stores the intensity at the given position of the selected mode
    private fun setIntensity(intensity: Int, position: Int) {
        // Does nothing when no mode is selected or it has no intensities. It replaces an existing
        // slot rather than appending, so position must already be in range.
        selectedChromaMode?.intensities?.set(position, intensity)
    }
}
