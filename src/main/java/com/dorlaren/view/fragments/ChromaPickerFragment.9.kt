package com.dorlaren.view.fragments

import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaZone
import com.dorlaren.view.adapters.ChromaModeCarouselAdapter
import com.dorlaren.view.adapters.ChromaSupportedEffectAdapter
import com.dorlaren.view.custom.HorizontalCarouselRecyclerView
import com.dorlaren.view.custom.ZoneRecyclerView
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import timber.log.Timber

class ChromaPickerFragment : Fragment() {

    private var selectedChromaZone: ChromaZone? = null
    private var isFromUpdate: Boolean = false
    private var isPortDisabled = false
    private var selectedModeIndex = 0

    companion object {
        /**
         * selectedZoneIndex is seeded from the configuration so the zone list opens on the zone it
         * had stored.
         */
        fun newInstance(chromaConfigList: ChromaConfiguration): ChromaPickerFragment {
            val fragment = ChromaPickerFragment()
            fragment.selectedZoneIndex = chromaConfigList.selectedZoneIndex
            fragment.chromaConfigData = chromaConfigList
            return fragment
        }
    }

    private var chromaConfigData: ChromaConfiguration? = null

    private val chromaModeAdapter: ChromaModeCarouselAdapter by lazy {
        ChromaModeCarouselAdapter(this)
    }

    private val chromaSupportedEffectsAdapter: ChromaSupportedEffectAdapter by lazy {
        ChromaSupportedEffectAdapter(this)
    }

    private var selectedChromaMode: ChromaKitMode? = null
    var selectedZoneIndex: Int = 0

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
            // The selected zone must be non-null whenever removeIndexes is non-empty. Any removed
            // index equal to its zoneIndexId means the selected zone is going away.
            if (it == selectedChromaZone!!.zoneIndexId) {
                needToUpdate = true
            }
        }

        addIndexes.forEach {
            chromaSupportedEffectsAdapter.enablePosition(it)
            Timber.e("testing showOrHideZones  addIndexes $it  ")
        }


        if (!needToUpdate) {

            // Positions shift after filtering, so the old zone is found again by title; -1 means
            // it is gone and the index falls back to 0.
            selectedZoneIndex = getFilteredZoneList(chromaConfigData!!)
                .indexOfFirst { it.title.equals(selectedZoneName) }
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

        // Posting defers the scroll and snap until after the queued view updates, so they use the
        // filtered positions.
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).post(
            {
                requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects)
                    .smoothScrollToPosition(selectedZoneIndex)
                onZoneSnap(selectedZoneIndex)
            }
        )
    }

    fun changeSelectedChromaMode(newMode: ChromaKitMode) {
        isFromUpdate = true
        // Every zone holding a mode with the same modeId gets the new instance, so all zones see
        // the update.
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
                    // When the carousel already sits at this index, a scroll would not move it, so
                    // the snap update is called directly.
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

    fun chromaGlitterInitDisable() {
        // Unlike chromaDisable, this leaves isPortDisabled false, so mode changes still scroll the
        // carousel.
        requireView().findViewById<ZoneRecyclerView>(R.id.rvSupportedEffects).isInvisible = true
    }

    fun chromaDisable() {
        // While this is set, changeSelectedChromaMode updates the data but does not touch the
        // carousel.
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
        // The colour images stay visible but dimmed to 30% opacity.
        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor).alpha = 0.3f
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).alpha = 0.3f
        disableIntensity()
        setPinnedLineBgColor(
            ContextCompat.getColor(
                requireContext(), R.color.ck_colorWhite5
            )
        )
    }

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

        // The hex card shows only when the selected mode has user colour activated; a null mode
        // keeps it hidden.
        requireView().findViewById<MaterialCardView>(R.id.mcHexText).isInvisible =
            (selectedChromaMode?.isUserColorModeActivated != true)
    }

}
