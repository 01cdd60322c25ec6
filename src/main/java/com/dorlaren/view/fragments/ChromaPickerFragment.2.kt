package com.dorlaren.view.fragments

import android.graphics.drawable.GradientDrawable
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorlaren.R
import com.dorlaren.helper.HorizotalItemDecoration
import com.dorlaren.helper.OnSnapPositionChangeListener
import com.dorlaren.helper.SnapOnScrollListener
import com.dorlaren.helper.cubicPath
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.utils.HUE_COLORS_INT
import com.dorlaren.utils.attachSnapHelperWithListener
import com.dorlaren.utils.getSnapPosition
import com.dorlaren.view.adapters.PatternAdapter
import com.dorlaren.view.custom.BrightnessSeekBar
import com.dorlaren.view.custom.HorizontalCarouselRecyclerView
import com.dorlaren.view.custom.ZoneRecyclerView
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ChromaPickerFragment : Fragment() {

    private var selectedModeIndex = 0
    internal var selectedChromaMode: ChromaKitMode? = null
    internal var selectedZoneIndex = 0

    private var chromaConfigData: ChromaConfiguration? = null
    private var selectedChromaZone: ChromaZone? = null
    private var patternAdapter: PatternAdapter? = null
    private var communicator: ChromaPickerCommunicator? = null
    private var selectedColorIndex = 0

    private var sameSnapPos = false

    /**
     * -1 means nothing has snapped yet, so the first real snap always counts as a change.
     */
    private var snapPositionMode = -1
    private var snapPositionZone = -1

    private val snapHelperChromaMode: SnapHelper = PagerSnapHelper()
    private val snapHelperEffects = PagerSnapHelper()

    /**
     * The layout manager, decoration and adapter are created once; later calls only swap the
     * pattern.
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

    private fun onPatternSelected(it: ColorPattern, int: Int) {
        selectedChromaMode?.let { mode ->
            mode.supportedWavePatterns?.selectedPattern = it
            // Throws if no zone has been selected yet.
            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }
    }

    private fun initSnapAdapters() {
        val zones = chromaConfigData?.chromaZoneList?.size ?: 0
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).setImageDrawable(GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, HUE_COLORS_INT))
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).initialize(getChromaModeAdapter())
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).attachSnapHelperWithListener(snapHelperChromaMode, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, object : OnSnapPositionChangeListener {
            override fun onSnapPositionChange(position: Int) {
                // The update runs only when the snapped mode differs from selectedModeIndex. This
                // stops the programmatic scroll to the current mode from re-applying it.
                // snapPositionMode is recorded either way.
                val isSelected = selectedModeIndex != position
                Timber.e("testing rvChromaModes.onScrollSnap  $position  $isSelected   prev ${snapPositionMode}")
                snapPositionMode = position
                if (isSelected)
                    onSnapPositionUpdate(position)
            }
        })
        // The zone carousel and its snap handling are only set up when there is more than one
        // zone.
        if (zones > 1) {
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).initialize(getChromaSupportedEffectsAdapter())
            snapHelperEffects.attachToRecyclerView(requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects))
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).setOnScrollSnap {
                val snapPosition = snapHelperEffects.getSnapPosition(it)
                // Starts as -1 via snapPositionZone, so the first zone snap is always handled.
                // Later snaps to the same zone are ignored.
                val isSelected = snapPositionZone != snapPosition
                Timber.e("testing rvSupportedEffects.onScrollSnap  $snapPosition  $isSelected")
                if (isSelected) {
                    onZoneSnap(snapPosition)
                }
            }

        }
    }

    private fun onZoneSnap(snapPosition: Int) {
        getChromaSupportedEffectsAdapter().changeSelectedPosition(snapPosition)
        selectedZoneIndex = snapPosition
        chromaConfigData?.selectedZoneIndex = snapPosition
        chromaConfigData?.apply {
            // snapPosition indexes the enabled-only list, and an index past its end throws.
            selectedChromaZone = getFilteredZoneList(this)[snapPosition]
            changeConfigurationAndInit(selectedChromaZone!!)
        }
        // Recorded last, after the zone has been applied, so a repeated snap to this position is
        // skipped.
        snapPositionZone = snapPosition
    }

    private fun initSupportedView() {
        val zones = chromaConfigData?.chromaZoneList?.size ?: 0
        if (zones > 1) {
            getChromaSupportedEffectsAdapter().setItems(chromaConfigData!!.chromaZoneList)
            // Posted so the scroll runs after the view has processed the new items.
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).post {
                requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).scrollToPosition(selectedZoneIndex)
            }
        } else {
            requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).visibility = View.GONE
            // Notification picking returns early and skips the slideUp calls below. slideUp would
            // set the mode list and name back to VISIBLE.
            if (communicator?.isForNotification == true) {
                setNotificationUI()
                return
            } else {
                chromaConfigData?.let {
                    setConfigurationAndInit(it)
                }
            }
        }
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).slideUp(680, 20)
        requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).slideUp(650, 50)
    }

    private fun changeConfigurationAndInit(chromaZone: ChromaZone) {
        val prevPos = selectedModeIndex
        // sameSnapPos is computed before selectedModeIndex is overwritten, so it compares the
        // carousel's current snap with the previously selected mode. When they match, the update
        // is called directly, because the snap listener skips any position equal to
        // selectedModeIndex.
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

    private fun setConfigurationAndInit(config: ChromaConfiguration) {
        Timber.e("testing setConfigurationAndInit $selectedModeIndex")
        val shouldContinue = initVariableData(config)
        if (shouldContinue) {
            setCurrentModes()
        }
    }

    /**
     * Slides from 500px below to its place. fillAfter keeps the end position after the animation
     * finishes.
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

    private fun fillUI() {
        // JSON is read off the main thread. activity?.application!! throws if the fragment is
        // detached when this runs.
        GlobalScope.launch(Dispatchers.IO) {
            ChromaKitEnv.readFromJson(activity?.application!!)
        }
    }

    /**
     * Disabled zones are dropped, so an index here can differ from the same zone's index in
     * chromaZoneList. With no enabled zones the list is empty.
     */
    private fun getFilteredZoneList(config: ChromaConfiguration): List<ChromaZone> {
        return config.chromaZoneList.filter { it.isEnabled }
    }

    /**
     * Returns false when the zone has no mode list; the caller then skips setCurrentModes.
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

    private fun setCurrentModes() {
        getChromaModeAdapter().updateList(selectedChromaZone!!.chromaModeList)
        // Deferred to the next frame so the scroll applies to the updated list rather than the old
        // one.
        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes).post {
            requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rvChromaModes)?.layoutManager?.scrollToPosition(selectedModeIndex)
        }
        Timber.e("testing setCurrentModes sameSnapPos $sameSnapPos  pos $selectedModeIndex")
    }

    fun setCurrentModeProperties() {
        Timber.e("testing setCurrentModeProperties}")
        selectedChromaMode?.let {
            requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).text = it.chromaName
            requireView().findViewById<MaterialTextView>(R.id.tvChromaModeName).contentDescription = it.chromaName

            // Outside user colour mode the picker is cleared with empty arrays.
            if (it.isUserColorModeActivated)
                setColorList(it.colors.toIntArray(), it.intensities.toIntArray())
            else
                setColorList(intArrayOf(), intArrayOf())


            requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setMuteSecondColorThumb(it.isSecondColorIsMuted)
            // selectedColorIndex must be a valid index into intensities whenever the list is not
            // empty.
            if (it.intensities.isNotEmpty())
                requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity).progress = it.intensities[selectedColorIndex]
            setNotification(it.notificationData)
            setSelectionMode(it)
            // Without user colours, the pinned line falls back to ck_colorWhite5.
            if (it.isUserColorModeActivated && it.colors.size >= 1) {
                setPinnedLineBgColor(it.colors[selectedColorIndex])
            } else
                setPinnedLineBgColor(ContextCompat.getColor(requireContext(), R.color.ck_colorWhite5))
            setProperties(it)
            // Gives a haptic tick each time a mode's properties are applied.
            requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

    }

    private fun setNotification(notification: ChromaNotificationProperty?) {
        communicator?.setNotification(notification)
    }

    private fun setColorList(colors: IntArray, intensities: IntArray) {
        Timber.e("testing setColorList")
        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker).setColorList(colors, intensities, selectedColorIndex)
    }
}
