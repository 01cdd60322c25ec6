/*
 * Drives a bottom-sheet editor for lighting effects. It shows a carousel of colour modes for the
 * selected zone and, when the configuration has more than one zone, a zone carousel above it.
 * Below these are a multi-hue colour picker, a library grid of saved colours, hex and RGB entry
 * through a custom keyboard, and controls for speed, pulse speed, brightness and direction. The
 * configuration arrives through newInstance and is mirrored into the selected zone, mode, mode
 * index and colour slot. Nearly every user action mutates the selected ChromaKitMode in place and
 * then sends it with its zone id through the host's onEffectApply. onViewCreated measures the
 * screen, binds the sheet behaviour and reads the stored selection. initCommonZone then builds the
 * library, sheet, keyboard, carousels and listeners in an order where each step relies on objects
 * made by the one before. The host pushes device-side changes back in through the public methods
 * near the end.
 */
package com.dorlaren.view.fragments

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.daltanor.commonuicomponent.adapter.GridSpacingFixedSizeItemDecoration
import com.daltanor.commonuicomponent.custom.DottedSeekBar
import com.daltanor.phonecooler.model.effects.HUE_COLORS_INT
import com.dorlaren.R
import com.dorlaren.helper.HorizotalItemDecoration
import com.dorlaren.helper.InputFilterMinMax
import com.dorlaren.helper.OnSnapPositionChangeListener
import com.dorlaren.helper.SnapOnScrollListener
import com.dorlaren.helper.TrashDragListner
import com.dorlaren.helper.cubicPath
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyCustomization
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.utils.attachSnapHelperWithListener
import com.dorlaren.utils.getHexString
import com.dorlaren.utils.getSnapPosition
import com.dorlaren.view.adapters.ChromaModeCarouselAdapter
import com.dorlaren.view.adapters.ChromaSupportedEffectAdapter
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.adapters.PatternAdapter
import com.dorlaren.view.custom.BrightnessSeekBar
import com.dorlaren.view.custom.HorizontalCarouselRecyclerView
import com.dorlaren.view.custom.KeyboardV4
import com.dorlaren.view.custom.NestedBottomScrollView
import com.dorlaren.view.custom.ZoneRecyclerView
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.slider.Slider
import com.google.android.material.textview.MaterialTextView
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Inflates ck_fragment_chroma_picker through the Fragment constructor, so every requireView lookup
 * below is valid only between onViewCreated and the destruction of the view. Views are looked up
 * again on each use rather than cached.
 */
class ChromaPickerFragment :
    Fragment(R.layout.ck_fragment_chroma_picker) {

    /**
     * Set in onAttach only when the context is an Activity, and cleared in onDetach. Every call
     * goes through a safe call, so events raised while detached are dropped.
     */
    private var communicator: ChromaPickerCommunicator? = null

    /**
     * Index into the enabled-only zone list from getFilteredZoneList, not into chromaZoneList. It
     * doubles as the adapter position of the zone carousel.
     */
    var selectedZoneIndex = 0
    /**
     * Holds a reference to an element of the selected zone's chromaModeList, so edits made through
     * it change chromaConfigData directly. onClose and getAllChromaConfigData later hand out that
     * same object.
     */
    var selectedChromaMode: ChromaKitMode? = null
    /**
     * Created in setLibraryItems, so onAdd depends on the library having been set up first.
     */
    private lateinit var smoothScroller: LinearSmoothScroller
    /**
     * Compared with each settled carousel position so that only a move to a different mode
     * triggers onSnapPositionUpdate.
     */
    private var selectedModeIndex = 0
    /**
     * Mutated in place by every handler below and passed whole to onClose. It is null when the
     * fragment was not built by newInstance.
     */
    private var chromaConfigData: ChromaConfiguration? = null
    private var colorAdapter: LibraryColorAdapter? = null
    /**
     * Assigned in onViewCreated before any method that reads state, peekHeight or offsets runs.
     */
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>

    /**
     * Set by changeSelectedChromaMode. While it is true, initCommonZone skips setBottomSheet.
     */
    private var isFromUpdate = false
    /**
     * Toggled by chromaDisable and chromaEnable. While it is true, changeSelectedChromaMode still
     * replaces the mode data but leaves the carousel where it is.
     */
    private var isPortDisabled = false
    /**
     * Kept so that onResume can remove the previous callback before it registers a new one, which
     * stops callbacks from piling up across pause and resume cycles.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Diagonal in inches written by calculateScreenSize. setBottomSheet compares it with
     * _minScreenInches to choose the peek height, and it raises that threshold to 5.8 when more
     * than one zone is enabled.
     */
    private var screenInches = 5.0
    private var _minScreenInches = 5.65

    /**
     * Decimal channel strings of the last colour shown by setRGBValues. They serve as hints in the
     * RGB fields and as fallbacks in onEnterListener for any field left empty.
     */
    private var r = ""
    private var g = ""
    private var b = ""
    /**
     * Set by the back handler after it has already called onClose, so onStop does not report the
     * configuration a second time.
     */
    private var onBackPress = false

    /**
     * lateinit and built in setUpKeyBoard. The back handler checks isInitialized before touching
     * it.
     */
    private lateinit var customKeyBoard: KeyboardV4
    private var patternAdapter: PatternAdapter? = null

    /**
     * Selects which slot of mode.colors and mode.intensities is being edited. Slot 1 carries the
     * extra mute and unmute handling for the second colour.
     */
    private var selectedColorIndex = 0
    private var selectedChromaZone: ChromaZone? = null

    /**
     * Written by changeConfigurationAndInit to record whether the mode carousel was resting on the
     * previous selection when the zone changed.
     */
    private var sameSnapPos = false
    /**
     * NO_POSITION means no item has been snapped yet in that list. It is -1, so the first real
     * snap always counts as a change.
     */
    private var snapPositionMode = RecyclerView.NO_POSITION
    /**
     * Last zone position handled by onZoneSnap. A settled zone scroll that reports the same
     * position is ignored.
     */
    private var snapPositionZone = RecyclerView.NO_POSITION
    /**
     * Attached to the mode carousel in initSnapAdapters. changeConfigurationAndInit also queries
     * it to find where the carousel currently rests.
     */
    private val snapHelperChromaMode: SnapHelper = PagerSnapHelper()

    /**
     * Built lazily on first access and given the fragment itself.
     */
    private val chromaModeAdapter: ChromaModeCarouselAdapter by lazy {
        ChromaModeCarouselAdapter(this)
    }

    /**
     * Attached to the zone carousel only when the configuration has more than one zone.
     */
    private val snapHelperEffects = PagerSnapHelper()

    private val chromaSupportedEffectsAdapter: ChromaSupportedEffectAdapter by lazy {
        ChromaSupportedEffectAdapter(this)
    }

    /**
     * Handles taps in the colour library grid. setSelectionModeProperties installs it in
     * user-colour mode and removes it otherwise, so library taps do nothing while firmware colours
     * are active.
     */
    private val libClickListener = object : LibraryColorAdapter.OnItemClickListener {
        override fun onLongClick(view: View) {
            // Starts a drag that carries the pressed view as its local state and reveals the trash
            // area. The TrashDragListner set in initListeners calls colorAdapter.remove() when the
            // drag is dropped there.
            view.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(view), view, 0)
            requireView().findViewById<LinearLayout>(R.id.trashLayout).visibility = View.VISIBLE
        }

        override fun onClick(color: Int, position: Int) {
            // Loads the tapped colour into the picker by its red, green and blue channels, so any
            // alpha in the library value is dropped.
            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                .setRgb(Color.red(color), Color.green(color), Color.blue(color))
        }

        override fun onAudio(position: Int) {

        }

        override fun onMute(position: Int) {
            // Acts only while the second slot is selected and not already muted. It sets the mode
            // flag and the picker thumb but sends nothing to the device.
            if (selectedColorIndex == 1 && selectedChromaMode != null && !selectedChromaMode!!.isSecondColorIsMuted) {
                selectedChromaMode?.isSecondColorIsMuted = true
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setMuteSecondColorThumb(true)
            }
        }

        override fun onAdd(position: Int) {
            try {
                // Saves the picker's current colour at the head of the library, then
                // smooth-scrolls the grid to item 0. The scroller aligns that item to the top
                // because it snaps to start. Any exception in this block is swallowed, so a failed
                // add leaves no trace.
                val color: Int = requireView()
                    .findViewById<MultiHuePicker>(R.id.multiColorPicker).getCurrentColor()
                colorAdapter?.insert(color)
                smoothScroller.targetPosition = 0
                requireView().findViewById<RecyclerView>(R.id.rvColors).layoutManager?.startSmoothScroll(smoothScroller)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Splits a six-character hex entry into decimal channels and writes them into the R, G and B
     * fields. For example, "FF8000" gives 255, 128 and 0. Only this watcher is attached while the
     * hex field has focus, so those writes do not start the channel watchers. Integer.valueOf with
     * radix 16 throws on characters that are not hex digits.
     */
    private var hexTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (editable.length == 6 && requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).isSelected) {
                val intR = Integer.valueOf(editable.subSequence(0, 2).toString(), 16)
                val intG = Integer.valueOf(editable.subSequence(2, 4).toString(), 16)
                val intB = Integer.valueOf(editable.subSequence(4, 6).toString(), 16)
                Timber.e(
                    "[hexTextWatcher] r=" + intR + " b=" + intB + " g=" + intG + "  rgb=" + Color.rgb(
                        intR, intG, intB
                    )
                )
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setText(intR.toString())
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setText(intG.toString())
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setText(intB.toString())
            }
        }
    }
    /**
     * Rebuilds the hex text when G changes, reading R and B from their fields and treating an
     * empty field as 0. For example, R "255", G "128" and B empty give rgb(255, 128, 0). The hex
     * watcher is detached at this point, so writing the hex text does not feed back.
     */
    private var gTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorGK).isSelected || editable.length <= 0) {
                return
            }
            val intR = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString() else "0"
            )
            val intB = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString() else "0"
            )
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, Integer.valueOf(editable.toString()), intB))
            )
        }
    }
    /**
     * Mirrors gTextWatcher for the blue field: R and G are read from their fields, and an empty
     * field counts as 0.
     */
    private var bTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorBK).isSelected || editable.length <= 0) {
                return
            }
            val intR = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorRK).text.toString() else "0"
            )
            val intG = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString() else "0"
            )
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, intG, Integer.valueOf(editable.toString())))
            )
        }
    }
    /**
     * Mirrors gTextWatcher for the red field. The InputFilterMinMax set in setUpKeyBoard keeps the
     * typed value within 0 to 255 before Color.rgb uses it.
     */
    private var rTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (!requireView().findViewById<AppCompatEditText>(R.id.etColorRK).isSelected || editable.length <= 0) {
                return
            }
            val intR = Integer.valueOf(editable.toString())
            val intB = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorBK).text.toString() else "0"
            )
            val intG = Integer.valueOf(
                if (requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString()
                        .isNotEmpty()
                ) requireView().findViewById<AppCompatEditText>(R.id.etColorGK).text.toString() else "0"
            )
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(
                getHexString(Color.rgb(intR, intG, intB))
            )
        }
    }

    /**
     * Does nothing beyond the bottom-sheet binding unless newInstance supplied a configuration and
     * its selected zone has a mode list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Has to run before setBottomSheet, which reads screenInches.
        calculateScreenSize()

        // BottomSheetBehavior.from throws IllegalArgumentException unless nsBottom sits in a
        // CoordinatorLayout with a BottomSheetBehavior attached.
        behavior = BottomSheetBehavior
            .from(requireView().findViewById<NestedBottomScrollView>(R.id.nsBottom))

        chromaConfigData?.let { nonNullConfig ->
            if (initVariableData(config = nonNullConfig)) {
                // Starts the background JSON read before the UI setup that follows.
                fillUI()
                initCommonZone()
            }
        }
    }

    /**
     * setLibraryItems comes first because it creates colorAdapter and smoothScroller, which the
     * listeners and selection-mode code use later. With hasMute true and has7color false, the grid
     * holds 16 colours across 8 columns.
     */
    private fun initCommonZone() {
        setLibraryItems(hasMute = true, has7color = false)

        if (isFromUpdate) {
        } else {
            setBottomSheet()
            isFromUpdate = false
        }
        // The keyboard is hosted in the root coordinator, and the RGB fields get their filters and
        // focus listeners here.
        setUpKeyBoard(requireView().findViewById(R.id.clParentFragment))
        // The carousels must exist before initSupportedView scrolls them and before a snap can
        // reach onSnapPositionUpdate. Listeners are wired last, once every control exists.
        initSnapAdapters()
        initSupportedView()
        initListeners()
    }

    /**
     * Builds the horizontal pattern list the first time a wave-pattern mode is shown and
     * afterwards only swaps its data. This keeps a single HorizotalItemDecoration, because each
     * addItemDecoration call adds another spacing pass.
     */
    private fun setPatternAdapter(it: WavePatterns) {
        if (patternAdapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).addItemDecoration(HorizotalItemDecoration(resources.getDimensionPixelSize(R.dimen._8dp)))
            patternAdapter = PatternAdapter(requireContext(), it)
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).adapter = patternAdapter
            patternAdapter?.setItemClick(::onPatternSelected)
        } else {
            patternAdapter?.updatePattern(it)
        }
    }

    /**
     * Stores the tapped pattern in the mode's supportedWavePatterns and sends the whole mode for
     * the selected zone.
     */
    private fun onPatternSelected(it: ColorPattern, int: Int) {
        selectedChromaMode?.let { mode ->
            mode.supportedWavePatterns?.selectedPattern = it
            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }
    }

    /**
     * The zone carousel is set up only when chromaZoneList, counted with disabled zones included,
     * has more than one entry.
     */
    private fun initSnapAdapters() {
        val zones = chromaConfigData?.chromaZoneList?.size ?: 0
        // Fills the firmware-colours button with a left-to-right gradient through HUE_COLORS_INT.
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).setImageDrawable(GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, HUE_COLORS_INT))
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).initialize(chromaModeAdapter)
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).attachSnapHelperWithListener(snapHelperChromaMode, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, object : OnSnapPositionChangeListener {
            override fun onSnapPositionChange(position: Int) {
                // Reacts only when scrolling settles. For example, with selectedModeIndex 2,
                // settling on 3 applies mode 3, while settling back on 2 changes nothing.
                val isSelected = selectedModeIndex != position
                Timber.e("testing rvChromaModes.onScrollSnap  $position  $isSelected   prev ${snapPositionMode}")
                snapPositionMode = position
                if (isSelected)
                    onSnapPositionUpdate(position)
            }
        })
        if (zones > 1) {
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).initialize(chromaSupportedEffectsAdapter)
            snapHelperEffects.attachToRecyclerView(requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects))
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).setOnScrollSnap {
                // Converts the settled zone scroll into an adapter position and handles it only
                // when it differs from the last zone applied.
                val snapPosition = snapHelperEffects.getSnapPosition(it)
                val isSelected = snapPositionZone != snapPosition
                Timber.e("testing rvSupportedEffects.onScrollSnap  $snapPosition  $isSelected")
                if (isSelected) {
                    onZoneSnap(snapPosition)
                }
            }

        }
    }

    /**
     * The position indexes the enabled zones only. With zones A (enabled), B (disabled) and C
     * (enabled), position 1 selects C. The position must be within that filtered list, or the
     * lookup throws. snapPositionZone is updated last so that a repeat of this position is
     * skipped.
     */
    private fun onZoneSnap(snapPosition: Int) {
        chromaSupportedEffectsAdapter.changeSelectedPosition(snapPosition)
        selectedZoneIndex = snapPosition
        chromaConfigData?.selectedZoneIndex = snapPosition
        chromaConfigData?.apply {
            selectedChromaZone = getFilteredZoneList(this)[snapPosition]
            changeConfigurationAndInit(selectedChromaZone!!)
        }
        snapPositionZone = snapPosition
    }

    /**
     * With several zones, the full zone list feeds the zone adapter, and the scroll to the stored
     * zone is posted so it runs after layout. With one zone, the zone list is hidden and the mode
     * list is filled directly, unless the host reports a notification picker. In that case the
     * method returns before the slide-up animations.
     */
    private fun initSupportedView() {
        val zones = chromaConfigData?.chromaZoneList?.size ?: 0
        if (zones > 1) {
            chromaSupportedEffectsAdapter.setItems(chromaConfigData!!.chromaZoneList)
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).post {
                requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).scrollToPosition(selectedZoneIndex)
            }
        } else {
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).visibility = View.GONE
            if (communicator?.isForNotification() == true) {
                setNotificationUI()
                return
            } else {
                chromaConfigData?.let {
                    setConfigurationAndInit(it)
                }
            }
        }
        // Staggers the mode carousel and the mode name so they rise from below with slightly
        // different durations and delays.
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).slideUp(680, 20)
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).slideUp(650, 50)
    }

    /**
     * Reads the carousel's resting position before any field changes. If the carousel still rests
     * on the previous selection, the new zone's mode is applied directly. Any snap event that
     * later reports the new index then equals selectedModeIndex and is skipped. Example: the
     * carousel rests on 0 and the new zone stores mode 3, so onSnapPositionUpdate(3) runs here.
     */
    private fun changeConfigurationAndInit(chromaZone: ChromaZone) {
        val prevPos = selectedModeIndex
        sameSnapPos = prevPos==snapHelperChromaMode.getSnapPosition(requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes))
        selectedModeIndex = chromaZone.selectedModeIndex
        selectedChromaMode = chromaZone.chromaModeList[chromaZone.selectedModeIndex]
        selectedColorIndex = chromaZone.chromaModeList[chromaZone.selectedModeIndex].selectedColorPosition
        Timber.e("testing changeConfigurationAndInit $chromaZone")
        setCurrentModes()
        if (sameSnapPos) {
            onSnapPositionUpdate(selectedModeIndex)
        }
    }

    /**
     * Used on the single-zone path. It refreshes the selection from the configuration and shows
     * that zone's modes only when a mode list was found.
     */
    private fun setConfigurationAndInit(config: ChromaConfiguration) {
        Timber.e("testing setConfigurationAndInit $selectedModeIndex")
        val shouldContinue = initVariableData(config)
        if (shouldContinue) {
            setCurrentModes()
        }
    }

    /**
     * Moves the view up from 500 px below its place into position. fillAfter keeps it at the end
     * point, and startOffset delays the start without hiding the view first.
     */
    private fun View.slideUp(duration: Int = 500, startDelay: Int = 0) {
        this.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0F,
            0F,
            500F,
            0F
        )
        animate.duration = duration.toLong()
        animate.fillAfter = true
        animate.startOffset = startDelay.toLong()
        animate.interpolator = cubicPath
        this.startAnimation(animate)
    }

    private fun setNotificationUI() {
        // When picking a notification colour, the mode name and mode list are hidden
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).visibility = View.INVISIBLE
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).visibility = View.INVISIBLE
    }

    /**
     * Runs the JSON read on Dispatchers.IO in GlobalScope, so the work is not bound to this
     * fragment's lifecycle. The non-null assertion throws if the fragment has no activity when the
     * coroutine starts.
     */
    private fun fillUI() {
        GlobalScope.launch(Dispatchers.IO) {
            ChromaKitEnv.readFromJson(activity?.application!!)
        }
    }

    /**
     * Returns a new list on each call that keeps enabled zones in their original order.
     * selectedZoneIndex and the zone carousel positions refer to this list.
     */
    private fun getFilteredZoneList(config: ChromaConfiguration): List<ChromaZone> {
        return config.chromaZoneList.filter { it.isEnabled }
    }

    /**
     * Copies the zone's stored mode index, the mode object and that mode's selected colour slot
     * into the fragment fields. It returns true only when the zone has a mode list, and callers
     * skip mode setup on false.
     */
    private fun initVariableData(config: ChromaConfiguration): Boolean {
        selectedChromaZone = getFilteredZoneList(config)[selectedZoneIndex]
        selectedZoneIndex = config.selectedZoneIndex
        selectedChromaZone?.let {
            it.chromaModeList?.let {
                selectedModeIndex = selectedChromaZone!!.selectedModeIndex
                selectedChromaMode = it[selectedModeIndex]
                selectedColorIndex = it[selectedModeIndex].selectedColorPosition
                return true
            }
        }
        return false
    }

    /**
     * The scroll to the stored mode is posted so it happens after the adapter's new list has been
     * laid out.
     */
    private fun setCurrentModes() {
        chromaModeAdapter.updateList(selectedChromaZone!!.chromaModeList)
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).post {
            requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes)?.layoutManager?.scrollToPosition(selectedModeIndex)
        }
        Timber.e("testing setCurrentModes sameSnapPos $sameSnapPos  pos $selectedModeIndex")
    }

    /**
     * Refreshes every control from selectedChromaMode. This covers the name, the picker colours
     * (the mode's own colours in user mode, otherwise none), the mute thumb, intensity,
     * notification data, colour-source buttons, the divider colour and the property sliders,
     * followed by a haptic tick.
     */
    fun setCurrentModeProperties() {
        Timber.e("testing setCurrentModeProperties}")
        selectedChromaMode?.let {
            requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).text = it.chromaName
            requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).contentDescription = it.chromaName

            if (it.isUserColorModeActivated)
                setColorList(it.colors.toIntArray(), it.intensities.toIntArray())
            else
                setColorList(intArrayOf(), intArrayOf())


            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setMuteSecondColorThumb(it.isSecondColorIsMuted)
            if (it.intensities.isNotEmpty())
                // Reads intensities at selectedColorIndex, so a non-empty list is expected to have
                // at least that many slots.
                requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = it.intensities[selectedColorIndex]
            setNotification(it.notificationData)
            setSelectionMode(it)
            // The size check keeps colors[selectedColorIndex] from being read on an empty list.
            // Otherwise the divider uses the neutral white5 colour.
            if (it.isUserColorModeActivated && it.colors.size >= 1) {
                setPinnedLineBgColor(it.colors[selectedColorIndex])
            } else
                setPinnedLineBgColor(ContextCompat.getColor(requireContext(), R.color.ck_colorWhite5))
            setProperties(it)
            requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

    }

    private fun setNotification(notification: ChromaNotificationProperty?) {
        communicator?.setNotification(notification)
    }

    /**
     * Passes selectedColorIndex so the picker marks the slot being edited.
     */
    private fun setColorList(colors: IntArray, intensities: IntArray) {
        Timber.e("testing setColorList")
        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setColorList(colors, intensities, selectedColorIndex)
    }

    /**
     * Registered against the fragment as LifecycleOwner, so the dispatcher drops the callback when
     * the fragment is destroyed.
     */
    override fun onResume() {
        super.onResume()
        backPressedCallback?.remove()
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The first back press only closes an open custom keyboard. The next one closes
                // the picker.
                if (::customKeyBoard.isInitialized && customKeyBoard.isShowing)
                    customKeyBoard.hideCustomKeyboard()
                else {
                    // If chromaConfigData is null, the press is consumed and nothing else happens.
                    onBackPress = true
                    chromaConfigData?.let {
                        communicator?.onClose(it)
                        // Disabling this callback before calling activity.onBackPressed lets the
                        // dispatcher pass the press to the next handler instead of back into this
                        // one.
                        isEnabled = false
                        ViewCompat.animate(requireView().findViewById<CoordinatorLayout>(R.id.clParentFragment))
                            .alpha(0f)
                            .setDuration(100)
                            .start()
                        activity?.onBackPressed()
                    }
                }
            }
        }.also { backPressedCallback = it })
    }

    /**
     * Collapses the sheet and writes the position into the zone's selectedModeIndex, so the zone
     * keeps this mode when revisited. It then refreshes the controls and sends the mode. The
     * position must be within chromaModeList.
     */
    private fun onSnapPositionUpdate(position: Int) {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        selectedChromaZone?.selectedModeIndex = position
        selectedChromaZone?.chromaModeList?.let {
            selectedChromaMode = it[position]
            selectedModeIndex = position
            selectedColorIndex = it[position].selectedColorPosition
            Timber.e("testing modePositionChangeListener chromaModeList onSnapPositionChange $position")

            setCurrentModeProperties()
            communicator?.onEffectApply(selectedChromaMode!!, selectedChromaZone!!.zoneIndexId)
        }
    }

    /**
     * Connects every control to its handler. The colour, intensity and slider callbacks all end in
     * onEffectApply for the selected zone.
     */
    private fun initListeners() = with(requireView()) {
        // The picker's first argument is stored as the slot colour and the second only tints the
        // intensity bar. The non-null assertion throws if the picker passes a null first colour.
        findViewById<MultiHuePicker>(R.id.multiColorPicker)
            .colorChangeListener = { oldColor: Int?, newColor: Int, index: Int, hasChanged: Boolean ->
                onColorChangeListener(
                    oldColor!!,
                    newColor,
                    index,
                    hasChanged
                )
            }

        // The picker reports intensity as a fraction, which onColorChangeRGBIntensityListener
        // scales to 0–255.
        findViewById<MultiHuePicker>(R.id.multiColorPicker)
            .colorIntensityOnRGB = { value -> onColorChangeRGBIntensityListener(value) }

        findViewById<BrightnessSeekBar>(R.id.sbIntensity)
            .setIntensitySeekBar { color: Int, intensity: Int ->
                onIntensityListener(
                    color,
                    intensity
                )
            }

        // Only drags by the user are forwarded. Progress set in code by setProperties or
        // onPropertyChange arrives with fromUser false, so it is not echoed back to the device.
        findViewById<DottedSeekBar>(R.id.speedSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        onSpeedChangeListener(progress, seekBar!!.max)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        // Same forwarding rule as the three-step speed bar, for the five-step SPEED_5 bar.
        findViewById<DottedSeekBar>(R.id.speedSeekBar5)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar5)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        onSpeedChangeListener5(progress, seekBar!!.max)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        // The slider value is in tenths of full brightness, and the handler converts it to the
        // property's own scale.
        findViewById<Slider>(R.id.brightnessSeekBar)
            .addOnChangeListener { rangeSlider, value, fromUser ->
                if (fromUser) {
                    requireView().findViewById<Slider>(R.id.brightnessSeekBar)
                        .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onBrightnessChangeListener(value)
                }
            }

        // Pulse speed uses the same three-step scale and user-only forwarding as speedSeekBar.
        findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        requireView().findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        onPulseSpeedListener(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        // Receives drags started by the library long-press. A drop removes the item that
        // colorAdapter tracks, and both trash states use the same icon.
        findViewById<LinearLayout>(R.id.trashLayout).setOnDragListener(
            TrashDragListner(
                R.drawable.ck_ic_trash,
                R.drawable.ck_ic_trash,
                object : TrashDragListner.DropListener {
                    override fun onDroped() {
                        colorAdapter?.remove()
                    }
                })
        )

        setClickListeners()
    }

    /**
     * Wires the colour-source buttons and the four direction buttons. Each handler edits
     * selectedChromaMode in place.
     */
    private fun setClickListeners() = with(requireView()) {
        // Switches to firmware colours only if user colours are active. It clears the picker's
        // colours, resets the divider, dims the library and sends the mode.
        findViewById<ShapeableImageView>(R.id.ivMultiColor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedChromaMode?.apply {
                    if (isUserColorModeActivated) {
                        isUserColorModeActivated = false
                        setSelectionModeProperties(false)
                        setPinnedLineBgColor(
                            ContextCompat.getColor(requireContext(), R.color.ck_colorWhite5)
                        )
                        setColorList(intArrayOf(), intArrayOf())
                        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                    }
                }
            }
        })

        // Switches to user colours only if they are inactive, restoring the mode's own colours,
        // mute state and divider colour. Nothing is sent through the communicator in this handler.
        findViewById<ShapeableImageView>(R.id.ivColorStatic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedChromaMode?.apply {
                    if (!isUserColorModeActivated) {
                        isUserColorModeActivated = true
                        setSelectionModeProperties(true)
                        setColorList(colors.toIntArray(), intensities.toIntArray())
                        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                            .setMuteSecondColorThumb(isSecondColorIsMuted)

                        // colors.get throws if the mode has no colour at selectedColorIndex.
                        val pinnedLineBackgroundColor: Int = colors.get(selectedColorIndex).toInt()
                        setPinnedLineBgColor(pinnedLineBackgroundColor)
                        (requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic))
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
            }
        })

        // The direction is kept in whichever direction property the current mode carries.
        findViewById<AppCompatImageView>(R.id.ivDirectionIn)
            .setOnClickListener {
                // Writes IN into the first property with any of the three direction ids and
                // updates the button states. The mode is sent even when no such property exists.
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.IN.value
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionOut)
            .setOnClickListener {
                // Same lookup as the IN button, writing OUT.
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.OUT.value
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft)
            .setOnClickListener {
                // Same lookup, writing LEFT_TO_RIGHT.
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.LEFT_TO_RIGHT.value
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionRight)
            .setOnClickListener {
                // Same lookup, writing RIGHT_TO_LEFT.
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.RIGHT_TO_LEFT.value
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }
    }

    /**
     * Converts a slider value in tenths to the property scale. With maxBright 100, the value is
     * multiplied by 10, so 5 becomes 50. Any other maximum takes the fraction of that maximum and
     * rounds, so 5 of 255 gives 127.5, which becomes 128.
     */
    private fun getBrightness(maxBright: Int, progressBright: Float): Int {
        return if (maxBright == 100)
            (progressBright * 10).toInt() else (progressBright / 10 * maxBright).roundToInt()
    }

    /**
     * Updates the label and sends the mode only when the selected mode has a BRIGHTNESS property.
     * The label shows the slider value times ten as a percentage, so 7 shows 70.
     */
    private fun onBrightnessChangeListener(intensity: Float) {

        selectedChromaMode?.let { mode ->
            mode.modeProperties?.find { it.id == ChromaProperty.BRIGHTNESS }
                ?.let { mProp ->
                    mProp.value = getBrightness(mProp.maxValue, intensity)
                    Timber.e("onBrightnessChangeListener $intensity ${mProp.value}")

                    requireView().findViewById<AppCompatTextView>(R.id.tvBrightnessLevel).text =
                        resources.getString(
                            R.string.ck_include_percentage,
                            (intensity * 10).toInt()
                        )

                    communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
                }

            // Copies the same brightness to every mode of the selected zone, so switching modes
            // keeps the level.
            selectedChromaZone?.chromaModeList?.forEach { mod ->
                mod.modeProperties?.find { it.id == ChromaProperty.BRIGHTNESS }?.let { mProp ->
                    mProp.value = getBrightness(mProp.maxValue, intensity)
                }
            }
        }
    }

    /**
     * Maps the three-step bar onto 0–255 through rangingValueFromZero(2, 255, p): 0 gives 0, 1
     * gives 128 (from 127.5) and 2 gives 255. The mode is sent even if it has no PULSESPEED
     * property.
     */
    private fun onPulseSpeedListener(pulseSpeed: Int) {
        val minSpeed = 2
        val maxSpeed = 255
        selectedChromaMode?.let { mode ->
            mode.modeProperties?.find { it.id == ChromaProperty.PULSESPEED }
                ?.let { mProp ->
                    mProp.value = rangingValueFromZero(minSpeed, maxSpeed, pulseSpeed)
                }

            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)

            requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeedLevel).text =
                getLevelText(pulseSpeed)
        }
    }

    /**
     * Same 0, 128, 255 mapping as pulse speed, applied to the SPEED property. The label comes from
     * getLevelText.
     */
    private fun onSpeedChangeListener(speed: Int, max: Int) {
        val minSpeed = 2
        val maxSpeed = 255
        selectedChromaMode?.let { mode ->
            mode.modeProperties?.find { it.id == ChromaProperty.SPEED }
                ?.let { mProp ->
                    mProp.value = rangingValueFromZero(minSpeed, maxSpeed, speed)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel).text =
                getLevelText(speed)

            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }

    }

    /**
     * Maps the five-step bar onto 0–255 through rangingValueFromZero(4, 255, s): 0, 64, 128, 191
     * and 255 for steps 0 to 4.
     */
    private fun onSpeedChangeListener5(speed: Int, max: Int) {
        val minSpeed = 4
        val maxSpeed = 255
        selectedChromaMode?.let { mode ->
            mode.modeProperties?.find { it.id == ChromaProperty.SPEED_5 }
                ?.let { mProp ->
                    mProp.value = rangingValueFromZero(minSpeed, maxSpeed, speed)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel5).text =
                getLevelText5(speed)

            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }

    }

    /**
     * Names the three speed steps. Any other progress returns null, which leaves the label empty.
     */
    private fun getLevelText(speed: Int): String? {
        return when (speed) {
            0 -> getString(R.string.ck_level_slow)
            1 -> getString(R.string.ck_level_medium)
            2 -> getString(R.string.ck_level_fast)
            else -> null
        }
    }

    /**
     * Names the five SPEED_5 steps. Values outside 0–4 return null.
     */
    private fun getLevelText5(speed: Int): String? {
        return when (speed) {
            0 -> getString(R.string.ck_level_slow)
            1 -> getString(R.string.ck_level_slow_medium)
            2 -> getString(R.string.ck_level_medium)
            3 -> getString(R.string.ck_level_fast_medium)
            4 -> getString(R.string.ck_level_fast)
            else -> null
        }
    }

    /**
     * Saves the intensity in the selected slot before anything else. Moving the intensity of a
     * muted second colour unmutes it. The colour, RGB fields, picker slider and colour button are
     * then updated and the mode is sent.
     */
    private fun onIntensityListener(color: Int, intensity: Int) {
        setIntensity(intensity, selectedColorIndex)

        selectedChromaMode?.also { mode ->
            if (selectedColorIndex == 1 && mode.isSecondColorIsMuted) {
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)?.setMuteSecondColorThumb(
                    false
                )
                mode.isSecondColorIsMuted = false
            }

            setSelectedColor(mode, selectedColorIndex, color)
            setRGBValues(color)

            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                .onSliderChanged(intensity)
            setStaticColor(color)

            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }
    }

    /**
     * The reported position becomes the selected slot. Selecting a muted second colour restores
     * its stored intensity and clears the mute. The library's mute option is enabled only while
     * slot 1 is selected. The mode is sent only when shouldApply is true, so picker updates that
     * are not marked as changes stay local.
     */
    private fun onColorChangeListener(
        color: Int,
        markerColor: Int,
        position: Int,
        shouldApply: Boolean
    ) {
        selectedColorIndex = position
        selectedChromaMode?.also { mode ->

            if (position == 1 && mode.isSecondColorIsMuted) {
                setIntensity((mode.intensities[position] as Number).toInt(), position)
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                    .revokeMute((mode.intensities[position] as Number).toInt())
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                    ?.setMuteSecondColorThumb(false)
                mode.isSecondColorIsMuted = false
            }

            colorAdapter?.let {
                if (position == 1 && !it.enableMute)
                    colorAdapter?.enableMute = true
                if (position != 1 && it.enableMute)
                    colorAdapter?.enableMute = false
            }


            setSelectedColor(mode, position, color)
            setRGBValues(color)

            requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity)
                .setBackgroundColorGradient(markerColor, (mode.intensities[position] as Number).toInt())
            setStaticColor(color)

            if (shouldApply) communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }
    }

    /**
     * Tints the user-colour button with the colour, labels it with the colour's hex string for
     * accessibility, and recolours the divider strip.
     */
    private fun setStaticColor(color: Int) {
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).imageTintList =
            ColorStateList.valueOf(color)
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).contentDescription =
            color.getHexString()

        setPinnedLineBgColor(color)
    }

    /**
     * Picks white for the divider when the colour's luminance is 0.5 or less, and black otherwise.
     * Pure blue, with luminance about 0.07, gets white, and yellow, at about 0.93, gets black. The
     * strip above is painted with the colour itself.
     */
    private fun setPinnedLineBgColor(color: Int) {
        // divider line color from brightness
        requireView().findViewById<ShapeableImageView>(R.id.pinnedLine)
            .setBackgroundColor(if (ColorUtils.calculateLuminance(color) <= 0.5) Color.WHITE else Color.BLACK)
        requireView().findViewById<ShapeableImageView>(R.id.pinnedLine).contentDescription =
            if (ColorUtils.calculateLuminance(color) <= 0.5) Color.WHITE.getHexString() else Color.BLACK.getHexString()
        // cvTopRoundedBG bg color
        requireView().findViewById<ShapeableImageView>(R.id.cvTopRoundedBG)
            .setBackgroundColor(color)
        requireView().findViewById<ShapeableImageView>(R.id.cvTopRoundedBG).contentDescription =
            color.getHexString()
    }

    /**
     * Writes into the mode's own colour list and selected position, so the choice persists in the
     * configuration. The fragment's slot index is kept in step with it.
     */
    private fun setSelectedColor(mode: ChromaKitMode, position: Int, color: Int) {

        mode.colors[position] = color
        mode.selectedColorPosition = position
        this.selectedColorIndex = position
    }

    /**
     * Shows the colour as "# " followed by its hex string, with the prefix painted in
     * ck_colorWhite. It also caches decimal channels for the RGB hints. For example, 0xFF3366
     * caches r "255", g "51" and b "102".
     */
    private fun setRGBValues(color: Int) {
        val hexColor = color.getHexString()

        val hashSymbol = SpannableString("# ")
        hashSymbol.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.ck_colorWhite)),
            0, hashSymbol.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<AppCompatTextView>(R.id.etHexText).text = TextUtils.concat(
            hashSymbol, hexColor
        )
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).hint = hexColor

        r = Color.red(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).hint = r
        g = Color.green(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).hint = g
        b = Color.blue(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).hint = b
    }

    /**
     * Scales the fraction to 0–255 and truncates it, so 0.5 gives 127. The value goes to both the
     * intensity bar and the selected slot.
     */
    private fun onColorChangeRGBIntensityListener(percentage: Float) {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity)
            .setProgress((percentage * 255).toInt())
        setIntensity((percentage * 255).toInt(), selectedColorIndex)
    }

    /**
     * Turning off isFitToContents lets the sheet use the half-expanded state, whose ratio
     * setBehaviourOffset sets. The peek is 56dp on screens under the threshold and 131dp
     * otherwise. A 5.7-inch screen gets 131dp with one enabled zone but 56dp once two zones raise
     * the threshold to 5.8.
     */
    private fun setBottomSheet() {
        behavior.isFitToContents = false

        if (getFilteredZoneList(chromaConfigData!!).size > 1)
            _minScreenInches = 5.8
        behavior.peekHeight =
            if (screenInches < _minScreenInches) resources.getDimensionPixelSize(R.dimen._56dp) else resources.getDimensionPixelSize(
                R.dimen._131dp
            )

        // ------ Update expandedOffset when content layout changes
        requireView().findViewById<NestedBottomScrollView>(R.id.nsBottom)
            ?.setOnNestedLayoutChange(::onScrollSizeChange)
    }

    /**
     * Keeps the fully expanded sheet only as tall as its content. For example, a 2400 px screen
     * with 1500 px of content gives an expanded offset of 900 px.
     */
    private fun onScrollSizeChange(size: Int) {
        behavior.expandedOffset = resources.displayMetrics.heightPixels - size
        Timber.e("nsBottom ${requireView().findViewById<NestedBottomScrollView>(R.id.nsBottom).getChildAt(0).height} ${behavior.expandedOffset}  ${behavior.halfExpandedRatio}  size $size ")
    }

    // The members below bind a colour mode's properties to the speed, pulse speed, brightness
    // and direction controls, with the helpers that set brightness, direction icons and value
    // scaling.
    private fun setProperties(mode: ChromaKitMode) {
        // Each control group is shown only when the mode has the matching property. Stored values
        // are mapped back onto the three-step bar with rangingValueFromZero(255, 2, v), so 0 gives
        // step 0, 128 gives step 1 and 255 gives step 2, and 63 still rounds down to 0.
        val speedPropery = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.SPEED}
        requireView().findViewById<Group>(R.id.groupSpeed).visibility = if(speedPropery == null) View.GONE else View.VISIBLE
        if(speedPropery != null){
            requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress = rangingValueFromZero(255,2, speedPropery.value)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel).text = getLevelText(requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).text = speedPropery.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).contentDescription = speedPropery.modeName
        }

        // Five-step mapping back from the stored value, so 191 gives 764 / 255 ≈ 2.996, which
        // rounds to step 3.
        val speedPropery5 = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.SPEED_5}
        requireView().findViewById<Group>(R.id.groupSpeed5).visibility = if(speedPropery5 == null) View.GONE else View.VISIBLE
        if(speedPropery5 != null){
            requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar5).progress = rangingValueFromZero(255,4, speedPropery5.value)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel5).text = getLevelText5(requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar5).progress)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed5).text = speedPropery5.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed5).contentDescription = speedPropery5.modeName
        }


        val pulseSpeedProperty = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.PULSESPEED}
        requireView().findViewById<Group>(R.id.groupPulseSpeed).visibility = if(pulseSpeedProperty == null) View.GONE else View.VISIBLE
        if(pulseSpeedProperty != null){
            requireView().findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar).progress = rangingValueFromZero(255,2, pulseSpeedProperty.value)
            requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeedLevel).text = getLevelText(requireView().findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar).progress)
            requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeed).text = pulseSpeedProperty.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeed).contentDescription = pulseSpeedProperty.modeName
        }

        val brightnessPropery = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.BRIGHTNESS}
        requireView().findViewById<Group>(R.id.groupBrightness).visibility = if(brightnessPropery == null) View.GONE else View.VISIBLE
        // Called even when the mode has no brightness property; setBrightness then does nothing.
        setBrightness(brightnessPropery)
        Timber.e("nsBottom groupBrightness ${requireView().findViewById<Group>(R.id.groupBrightness).visibility}  ${mode.colors.size} ")
        // The library group is hidden for modes without colours. setBehaviourOffset reads this
        // visibility, which is why it runs at the end.
        requireView().findViewById<Group>(R.id.groupColorLib).visibility = if(mode.colors.size == 0) View.GONE else View.VISIBLE


        // Direction properties are tried in order: DIRECTION_ALL, which shows both the in/out and
        // left/right rows, then DIRECTION_LEFT, then DIRECTION_IN_OUT. The first one found sets
        // the title, the selection and the icons.
        val directionProperty = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.DIRECTION_ALL}
        requireView().findViewById<Group>(R.id.groupDirectionIN).visibility = if(directionProperty == null) View.GONE else View.VISIBLE
        requireView().findViewById<Group>(R.id.groupDirectionTitle).visibility =  if(directionProperty == null) View.GONE else View.VISIBLE
        requireView().findViewById<Group>(R.id.groupDirectionLeft).visibility =  if(directionProperty == null) View.GONE else View.VISIBLE
        if(directionProperty != null){
            setDirectionSelection(directionProperty)
            requireView().findViewById<AppCompatTextView>(R.id.tvDirection).text = directionProperty.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvDirection).contentDescription = directionProperty.modeName
            setDirectionIcon(directionProperty)
        }

        if(directionProperty == null){
            val directionProperty = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.DIRECTION_LEFT}

            requireView().findViewById<Group>(R.id.groupDirectionLeft).visibility =  if(directionProperty == null) View.GONE else View.VISIBLE
            requireView().findViewById<Group>(R.id.groupDirectionTitle).visibility =  if(directionProperty == null) View.GONE else View.VISIBLE
            if(directionProperty != null){
                setDirectionSelection(directionProperty)
                requireView().findViewById<AppCompatTextView>(R.id.tvDirection).text = directionProperty.modeName
                requireView().findViewById<AppCompatTextView>(R.id.tvDirection).contentDescription = directionProperty.modeName
                setDirectionIcon(directionProperty)
            }

            if(directionProperty == null) {
                val directionProperty = mode.modeProperties.firstOrNull { mProperty -> mProperty.id == ChromaProperty.DIRECTION_IN_OUT }
                requireView().findViewById<Group>(R.id.groupDirectionIN).visibility = if (directionProperty == null) View.GONE else View.VISIBLE
                requireView().findViewById<Group>(R.id.groupDirectionTitle).visibility =  if(directionProperty == null) View.GONE else View.VISIBLE
                if (directionProperty != null) {
                    setDirectionSelection(directionProperty)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirection).text = directionProperty.modeName
                    requireView().findViewById<AppCompatTextView>(R.id.tvDirection).contentDescription = directionProperty.modeName
                    setDirectionIcon(directionProperty)
                }
            }
        }

        // Runs last so that it sees the final visibility of groupColorLib.
        setBehaviourOffset()
    }

    /**
     * Replaces the icon of each direction button that has a matching customization entry. Entries
     * with other ids are ignored, and a null list leaves the current icons unchanged.
     */
    private fun setDirectionIcon(arrayDirectionTop: ChromaModeProperty ){
        arrayDirectionTop.tempCustomization?.forEach {
            val obj: ChromaPropertyCustomization = it
            if (obj.id == ChromaDirection.OUT.value) {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOut).setImageResource(obj.iconDrawable)
            }else if (obj.id == ChromaDirection.IN.value) {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionIn).setImageResource(obj.iconDrawable)
            }else if (obj.id == ChromaDirection.LEFT_TO_RIGHT.value) {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft).setImageResource(obj.iconDrawable)
            }else if (obj.id == ChromaDirection.RIGHT_TO_LEFT.value) {
                requireView().findViewById<AppCompatImageView>(R.id.ivDirectionRight).setImageResource(obj.iconDrawable)
            }
        }
    }

    /**
     * Turns a stored value into slider tenths with kotlin.math.round, which rounds halves to the
     * even neighbour, and lifts a result of 0 to 1. For example, 200 of 255 gives 7.84, shown as 8
     * and 80%, while 10 of 255 gives 0.39, rounded to 0 and shown as 1 and 10%. A null property
     * leaves the controls unchanged.
     */
    private fun setBrightness(vBrightness: ChromaModeProperty?){
        if(vBrightness != null){
            var progress = (vBrightness.value.toFloat() / vBrightness.maxValue) * 10
            progress = round(progress)
            if(progress == 0f){
                ++progress
            }
            requireView().findViewById<Slider>(R.id.brightnessSeekBar).value  = progress
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightnessLevel).text = resources.getString(R.string.ck_include_percentage,(progress*10).toInt())
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).text = vBrightness.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).contentDescription = vBrightness.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).contentDescription = vBrightness.modeName
        }
    }

    /**
     * Rescales a value from 0..oldRange to 0..newRage with rounding. The same helper converts bar
     * steps to device values and back, depending on argument order. The product is formed in Int
     * arithmetic before the division.
     */
    private fun rangingValueFromZero(oldRange: Int, newRage: Int, value: Int): Int {
        return (((value * newRage).toFloat() / oldRange).roundToInt())
    }


    /**
     * Marks exactly one of the four direction buttons as selected. The label comes from the
     * matching customization entry's selectedName when a customization list exists, and otherwise
     * from a fixed string resource. A value matching none of the four directions leaves the
     * buttons and label unchanged.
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

    /**
     * Sets the half-expanded ratio to 0.3 when the colour library is visible and to 0.1 when it is
     * not.
     */
    private fun setBehaviourOffset() {
        val groupLibrary = requireView().findViewById<Group>(R.id.groupColorLib)
        val offsetValue = if (groupLibrary.isVisible) 0.3f else 0.1f
        behavior.halfExpandedRatio = offsetValue
    }

    /**
     * Computes the diagonal from the physical dpi on each axis. For example, 1080×2400 px at 400
     * dpi gives 2.7 and 6.0 inches, so sqrt(7.29 + 36) ≈ 6.58. Without an activity the metrics
     * stay zero, the result is NaN, and the threshold comparison in setBottomSheet is false, so
     * the taller peek is used.
     */
    private fun calculateScreenSize() {
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val screenWidthPx = displayMetrics.widthPixels
        val screenHeightPx = displayMetrics.heightPixels
        val dpiX = displayMetrics.xdpi
        val dpiY = displayMetrics.ydpi
        val screenInchesX = screenWidthPx.toDouble() / dpiX
        val screenInchesY = screenHeightPx.toDouble() / dpiY
        screenInches =
            sqrt(screenInchesX.pow(2.0) + screenInchesY.pow(2.0))
        Timber.e("screenInches $screenInches")
    }

    /**
     * Creates the scroller that onAdd reuses and an 8-column grid whose spacing decoration assumes
     * the screen width minus 32dp on each side. The adapter receives the configuration's shared
     * library colours, and the non-null assertion throws if that list is absent.
     */
    private fun setLibraryItems(hasMute: Boolean, has7color: Boolean) {
        val mContext = requireContext()

        smoothScroller = object : LinearSmoothScroller(mContext) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        val vWidth_a = resources.displayMetrics.widthPixels
        val vWidth = vWidth_a - (resources.getDimension(R.dimen._32dp) * 2)
        val manager = GridLayoutManager(mContext, 8)
        val spacing = resources.getDimensionPixelSize(R.dimen._26dp)
        val fixedSideSpacing = resources.getDimensionPixelSize(R.dimen._10dp)
        requireView().findViewById<RecyclerView>(R.id.rvColors).addItemDecoration(
            GridSpacingFixedSizeItemDecoration(
                vWidth.toInt(), 8, spacing, fixedSideSpacing
            )
        )
        if (has7color) {
            // The first item is wider so that the first row holds seven entries
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Item 0 spans two of the eight columns, so the first row holds seven entries.
                    return if (position == 0) 2 else 1
                }
            }
        }

        // Caps the library at 15 colours in the seven-in-first-row layout and at 16 otherwise.
        val colorListSize = if (has7color) 15 else 16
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
        // Mutates the mode's intensity list in place, so position must already exist in it.
        selectedChromaMode?.intensities?.set(position, intensity)
    }

    private fun setSelectionMode(mode: ChromaKitMode) {
        // Modes with wave patterns replace colour picking with the pattern list: intensity is
        // disabled and the two colour buttons and the hex row are hidden.
        if (mode.supportedWavePatterns != null) {
            disableIntensity()
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.GONE
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupColorHex).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).visibility = View.VISIBLE
            setPatternAdapter(mode.supportedWavePatterns!!)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvPatternList).visibility = View.GONE
            setFirmwareColorsButton(mode.hasFirmwareColor)
            // The user-colour button is tinted with the selected slot's colour when the mode
            // allows user selection, and with white otherwise.
            setUserColorButton(mode.hasUserSelection, if (mode.hasUserSelection) mode.colors[selectedColorIndex] else Color.WHITE)
            setSelectionModeProperties(mode.isUserColorModeActivated && mode.hasUserSelection)
            // The intensity bar is pinned to 255 when the mode has no colours or is using firmware
            // colours.
            if (mode.colors.isEmpty()) requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = 255
            else if (!mode.isUserColorModeActivated) requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = 255
        }
    }

    /**
     * When true, the user-colour button is highlighted at full size with a white stroke, and the
     * firmware button shrinks to 0.95 with a black stroke. The hex row and library are shown fully
     * and accept input. When false, the roles reverse, the library fades to 0.3 and loses its
     * click listener, and the hex row becomes invisible but keeps its space.
     */
    private fun setSelectionModeProperties(userModeOrFirmwareMOde: Boolean) {
        if (userModeOrFirmwareMOde) enableIntensity() else disableIntensity()

        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).animate().scaleX(if (userModeOrFirmwareMOde) 1f else 0.95f).scaleY(if (userModeOrFirmwareMOde) 1f else 0.95f).duration = 50
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).strokeColor = if (userModeOrFirmwareMOde) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)

        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).animate().scaleX(if (userModeOrFirmwareMOde) 0.95f else 1f).scaleY(if (!userModeOrFirmwareMOde) 1f else 0.95f).duration = 50
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).strokeColor = if (userModeOrFirmwareMOde) ColorStateList.valueOf(Color.BLACK) else ColorStateList.valueOf(Color.WHITE)

        requireView().findViewById<Group>(R.id.groupColorHex).visibility = if (userModeOrFirmwareMOde) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).alpha = if (userModeOrFirmwareMOde) 1.0f else 0.3f
        requireView().findViewById<RecyclerView>(R.id.rvColors).alpha = if (userModeOrFirmwareMOde) 1.0f else 0.3f
        requireView().findViewById<AppCompatTextView>(R.id.etHexText).isEnabled = userModeOrFirmwareMOde
        requireView().findViewById<RecyclerView>(R.id.rvColors).isEnabled = userModeOrFirmwareMOde
        colorAdapter?.setClickListener(if (userModeOrFirmwareMOde) libClickListener else null)
    }

    private fun enableIntensity() {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).enable()
    }

    private fun disableIntensity() {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).disable()
    }


    /**
     * Hides the firmware-colours button when the mode has no firmware colours. Otherwise it is
     * shown opaque with a 2px stroke.
     */
    private fun setFirmwareColorsButton(firwmareColorsEnabled: Boolean)
    {
        if (firwmareColorsEnabled) {
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.VISIBLE
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).alpha = 1.0f
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).strokeWidth = 2f

        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).visibility = View.GONE
        }
    }

    /**
     * The tint and accessibility hex are updated even when the button is hidden, so they are
     * current once it is shown again.
     */
    private fun setUserColorButton(userColorsEnabled: Boolean, colorInt: Int)
    {
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).imageTintList = ColorStateList.valueOf(colorInt)
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).contentDescription = getHexString(colorInt)
        if (userColorsEnabled) {
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.VISIBLE
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).alpha = 1.0f
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).strokeWidth = 2f
        } else {
            requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting throws ClassCastException if the host activity does not implement
        // ChromaPickerCommunicator. A context that is not an Activity leaves the communicator
        // null.
        if (context is Activity) communicator = context as ChromaPickerCommunicator
    }

    override fun onDetach() {
        super.onDetach()
        communicator = null
    }

    /**
     * The RGB fields accept 0–255 through InputFilterMinMax. All four fields take text input but
     * suppress the system keyboard on focus, so only KeyboardV4 appears. Each focus listener
     * attaches only its own field's watcher, then shows the custom keyboard for that view.
     */
    private fun setUpKeyBoard(view: View){
        customKeyBoard = KeyboardV4(requireActivity(), view)
        customKeyBoard.setEnterListener {
            onEnterListener()
        }
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))       // MIN, MAX
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))         // MIN, MAX
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).filters = arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))         // MIN, MAX

        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setShowSoftInputOnFocus(false)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setShowSoftInputOnFocus(false)

        // Clears the fields before focusing the hex entry, so typing starts from empty while the
        // hints still show the current colour.
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).setOnClickListener{
            resetHexValues()
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).requestFocus()
        }

        requireView().findViewById<LinearLayout>(R.id.llHex).setOnClickListener{
            requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).requestFocus()
        }

        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Hex focus hides rowDisable and marks the hex row selected. Each RGB field's
                // focus shows rowDisable and clears that selection.
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = true
                customKeyBoard.showCustomKeyboard(view)
                setTextWatcher(1)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextWatcher(2)
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                customKeyBoard.showCustomKeyboard(view)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                setTextWatcher(3)
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<LinearLayout>(R.id.llHex).isSelected = false
                setTextWatcher(4)
                requireView().findViewById<View>(R.id.rowDisable).visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }
    }

    /**
     * Empty text passes through the watchers without effect, because each one requires a non-empty
     * or six-character entry. The hints are restored from the displayed hex text after its first
     * character and from the cached channels.
     */
    private fun resetHexValues() {
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setText(null)

        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).hint =
            requireView().findViewById<AppCompatTextView>(R.id.etHexText).text.subSequence(
                1,
                requireView().findViewById<AppCompatTextView>(R.id.etHexText).text.length
            )
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).hint = r
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).hint = g
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).hint = b
    }

    /**
     * Detaches every watcher first so that later edits cannot change the fields. Each empty field
     * falls back to its cached channel. For example, a typed R of "200" with cached g "51" and b
     * "102" sends setRgb(200, 51, 102) to the picker.
     */
    private fun onEnterListener() {

        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        removeTextWatcher()

        val rVal = requireView().findViewById<AppCompatEditText>(R.id.etColorRK)?.text.toString()
            .takeIf { it.isNotEmpty() } ?: r
        val gVal =
            requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                ?.text.toString()
                .takeIf { it.isNotEmpty() } ?: g
        val bVal =
            requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                ?.text.toString()
                .takeIf { it.isNotEmpty() } ?: b
        if (rVal.isNotEmpty() && gVal.isNotEmpty() && bVal.isNotEmpty() && selectedChromaMode != null) {
            Timber.e("[onEnterListener] ${Color.rgb(rVal.toInt(), gVal.toInt(), bVal.toInt())}")
            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setRgb(
                rVal.toInt(),
                gVal.toInt(),
                bVal.toInt()
            )

        }
        requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Removing a watcher that is not attached has no effect, so all four can be removed
     * unconditionally.
     */
    private fun removeTextWatcher() {
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
            .removeTextChangedListener(hexTextWatcher)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
            .removeTextChangedListener(rTextWatcher)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
            .removeTextChangedListener(bTextWatcher)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
            .removeTextChangedListener(gTextWatcher)
    }

    /**
     * Cases 1 to 4 stand for the hex, R, G and B fields. Each attaches the focused field's watcher
     * and detaches the other three, so text written into the other fields does not start their
     * watchers. Any other value attaches all four.
     */
    private fun setTextWatcher(type: Int) {
        when (type) {
            1 -> {

                requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
                    .addTextChangedListener(hexTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
                    .removeTextChangedListener(rTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                    .removeTextChangedListener(bTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                    .removeTextChangedListener(gTextWatcher)
            }

            2 -> {

                requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
                    .removeTextChangedListener(hexTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
                    .addTextChangedListener(rTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                    .removeTextChangedListener(bTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                    .removeTextChangedListener(gTextWatcher)
            }

            3 -> {

                requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
                    .removeTextChangedListener(hexTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
                    .removeTextChangedListener(rTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                    .addTextChangedListener(gTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                    .removeTextChangedListener(bTextWatcher)
            }

            4 -> {

                requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
                    .removeTextChangedListener(hexTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
                    .removeTextChangedListener(rTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                    .removeTextChangedListener(gTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                    .addTextChangedListener(bTextWatcher)
            }

            else -> {
                requireView().findViewById<AppCompatEditText>(R.id.etHexTextK)
                    .addTextChangedListener(hexTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorBK)
                    .addTextChangedListener(bTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorGK)
                    .addTextChangedListener(gTextWatcher)
                requireView().findViewById<AppCompatEditText>(R.id.etColorRK)
                    .addTextChangedListener(rTextWatcher)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause onPause $onBackPress")
    }

    /**
     * A stop that was not caused by the back handler, such as leaving the app, still reports the
     * current configuration through onClose.
     */
    override fun onStop() {
        super.onStop()
        Timber.e("onStop onStop $onBackPress")
        if (!onBackPress) {
            chromaConfigData?.let {
                communicator?.onClose(it)
            }
        }

    }


    //----------------------- CHANGE IN DEVICE Properties START -----------------------//
    fun onDeviceBrightnessChange(zone: Int, newBrightness: Int) {
        // A reported brightness of zero is stored as 26
        val bval = if (newBrightness == 0) 26 else newBrightness
        // zone indexes the full chromaZoneList. The new brightness is written into every mode of
        // that zone. The slider is refreshed only when that zone and its stored mode match the
        // current selection.
        val modeIndex = chromaConfigData?.chromaZoneList?.get(zone)?.selectedModeIndex ?: 0

        chromaConfigData?.chromaZoneList?.get(zone)?.chromaModeList?.forEach {
            it.modeProperties.find { properties -> properties.id == ChromaProperty.BRIGHTNESS }
                ?.apply {
                    value = bval
                }
        }

        if (selectedZoneIndex == zone && selectedModeIndex == modeIndex) {
            setBrightness(selectedChromaZone?.chromaModeList?.get(selectedModeIndex)?.modeProperties?.find {
                it.id == ChromaProperty.BRIGHTNESS
            })
        }
    }

    /**
     * Copies the reported value into every mode of the zone that has a property with the same id.
     * The visible control is refreshed only for brightness, speed, five-step speed and pulse
     * speed, using the same back-mapping as setProperties. Other ids update the data silently.
     */
    fun onPropertyChange(zone: Int, chromaProperty: ChromaModeProperty) {

        val modeIndex = chromaConfigData?.chromaZoneList?.get(zone)?.selectedModeIndex ?: 0

        chromaConfigData?.chromaZoneList?.get(zone)?.chromaModeList?.forEach {
            it.modeProperties.find { properties -> properties.id == chromaProperty.id }?.apply {
                value = chromaProperty.value
            }
        }

        if (selectedZoneIndex == zone && selectedModeIndex == modeIndex) {
            val property =
                selectedChromaZone?.chromaModeList?.get(selectedModeIndex)?.modeProperties?.find { it.id == chromaProperty.id }
            property?.let {

                when (chromaProperty.id) {
                    ChromaProperty.BRIGHTNESS -> setBrightness(property)

                    ChromaProperty.SPEED -> {
                        requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress =
                            rangingValueFromZero(
                                255,
                                2,
                                property.value
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel).text =
                            getLevelText(
                                requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress
                            )
                    }
                    ChromaProperty.SPEED_5 -> {
                        requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar5).progress =
                            rangingValueFromZero(
                                255,
                                4,
                                property.value
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel5).text =
                            getLevelText5(
                                requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar5).progress
                            )
                    }

                    ChromaProperty.PULSESPEED -> {
                        requireView().findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar).progress =
                            rangingValueFromZero(
                                255,
                                2,
                                property.value
                            )
                        requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeedLevel).text =
                            getLevelText(
                                requireView().findViewById<DottedSeekBar>(R.id.pulseSpeedSeekBar).progress
                            )
                    }

                    else -> {
                    }
                }

            }
        }

    }

    /**
     * Returns the live object, which reflects every in-place edit made here.
     */
    fun getAllChromaConfigData() = chromaConfigData

    /**
     * Remembers the selected zone's title, toggles zones in the zone adapter, and then finds that
     * title again in the filtered list. Example: with enabled zones [A, B, C] and B selected,
     * hiding A leaves B at index 0. If a removed value equals the selected zone's zoneIndexId,
     * selection falls to index 1 when at least two enabled zones remain, and to 0 otherwise.
     */
    fun showOrHideZones(removeIndexes: ArrayList<Int>, addIndexes: ArrayList<Int>) {
        var needToUpdate: Boolean = false

        // Remember the title of the currently selected zone so it can be found again after filtering
        var selectedZoneName = chromaConfigData!!.chromaZoneList[0].title
        if (getFilteredZoneList(chromaConfigData!!).isNotEmpty()) {
            selectedZoneName = getFilteredZoneList(chromaConfigData!!)[selectedZoneIndex].title
        }
        Timber.e("testing showOrHideZones  selectedZoneIndex $selectedZoneIndex")

        removeIndexes.forEach {
            chromaSupportedEffectsAdapter.hidePosition(it)
            Timber.e("testing showOrHideZones  removeIndexes $it ")
            if (it == selectedChromaZone!!.zoneIndexId) {
                needToUpdate = true
            }
        }

        addIndexes.forEach {
            chromaSupportedEffectsAdapter.enablePosition(it)
            Timber.e("testing showOrHideZones  addIndexes $it  ")
        }


        if (!needToUpdate) {

            selectedZoneIndex = getFilteredZoneList(chromaConfigData!!)
                .indexOfFirst { it.title.equals(selectedZoneName) }
            // A title that is no longer present falls back to the first enabled zone.
            if (selectedZoneIndex == -1) {
                selectedZoneIndex = 0
            }

        } else {
            // The selected zone was hidden, so fall back to the second zone if there is one
            selectedZoneIndex = if (getFilteredZoneList(chromaConfigData!!).size > 1) {
                1
            } else 0
        }
        Timber.e("testing showOrHideZones  $selectedZoneIndex  $selectedZoneName")

        // Posted so the adapter changes lay out before the scroll. onZoneSnap is called directly,
        // so the zone is applied even when the position equals the last one snapped.
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).post(
            {
                requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects)
                    .smoothScrollToPosition(selectedZoneIndex)
                onZoneSnap(selectedZoneIndex)
            }
        )
    }

    /**
     * Replaces every mode with the same modeId in all zones. If the new mode sits at the current
     * carousel index, it is applied at once. Otherwise the carousel scrolls and the snap listener
     * applies it. indexOf relies on ChromaKitMode equality, and any exception in this block is
     * swallowed.
     */
    fun changeSelectedChromaMode(newMode: ChromaKitMode) {
        isFromUpdate = true
        chromaConfigData?.chromaZoneList?.forEach { zone ->
            zone.chromaModeList.forEachIndexed { index, mode ->
                if (mode.modeId == newMode.modeId) {
                    zone.chromaModeList[index] = newMode
                }
            }
        }
        try {
            if (!isPortDisabled) {
                chromaConfigData?.let { config ->
                    val chromaKitList = getFilteredZoneList(config)[config.selectedZoneIndex]
                        .chromaModeList
                    val index = chromaKitList.indexOf(newMode)
                    if (index == selectedModeIndex) onSnapPositionUpdate(index)
                    else {
                        requireView().findViewById<HorizontalCarouselRecyclerView>(
                            R.id.rvChromaModes
                        ).smoothScrollToPosition(
                            index
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides only the zone carousel, keeping its space in the layout.
     */
    fun chromaGlitterInitDisable() {
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).isInvisible = true
    }

    /**
     * Hides both carousels and the mode name, through visibility and zero alpha, and also hides
     * the hex card. It disables the picker and intensity, dims both colour buttons and resets the
     * divider. isPortDisabled stops changeSelectedChromaMode from moving the carousel meanwhile.
     */
    fun chromaDisable() {
        isPortDisabled = true
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).isInvisible = true
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).alpha = 0f
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).isInvisible =
            true
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).alpha = 0f
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).isInvisible = true
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).alpha = 0f
        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setDisableWithChroma(true)
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).isInvisible = true
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).alpha = 0.3f
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).alpha = 0.3f
        disableIntensity()
        setPinnedLineBgColor(
            ContextCompat.getColor(
                requireContext(), R.color.ck_colorWhite5
            )
        )
    }

    /**
     * Restores what chromaDisable hid. The hex card reappears only while the selected mode is
     * using user colours.
     */
    fun chromaEnable() {
        isPortDisabled = false
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).alpha = 1f
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).alpha = 1f
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).isVisible = true
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).isVisible =
            true
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).isVisible = true
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).alpha = 1f
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).alpha = 1f
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).alpha = 1f
        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
            .setDisableWithChroma(false)

        requireView().findViewById<MaterialCardView>(R.id.mcHexText).isInvisible =
            (selectedChromaMode?.isUserColorModeActivated != true)
    }

    companion object {
        /**
         * Values are stored in fields, not in the arguments Bundle. A fragment recreated by the
         * system therefore starts with chromaConfigData null, and onViewCreated skips all
         * configuration setup.
         * selectedZoneIndex is seeded from the configuration so the zone list opens on the zone it
         * had stored.
         */
        fun newInstance(
            chromaConfigList: ChromaConfiguration,
        ): ChromaPickerFragment {
            // apply runs before the fragment is attached, so both fields are in place when
            // onViewCreated reads them.
            return ChromaPickerFragment().apply {
                this.selectedZoneIndex = chromaConfigList.selectedZoneIndex
                this.chromaConfigData = chromaConfigList
            }
        }
    }
}
