package com.dorlaren.view.fragments

import android.graphics.Color
import android.view.HapticFeedbackConstants
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.view.custom.DottedSeekBar
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import timber.log.Timber

class ChromaPickerFragment : Fragment() {

    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>
    private var chromaConfigData: ChromaConfiguration? = null
    private var communicator: ChromaPickerCommunicator? = null
    internal var selectedChromaMode: ChromaKitMode? = null
    private var selectedChromaZone: ChromaZone? = null
    private var selectedModeIndex = 0
    internal var selectedZoneIndex = 0
    /**
     * These hold the last known R, G and B as text. They serve as hints and as fallbacks for empty
     * fields, and are empty until assigned.
     */
    private var r = ""
    private var g = ""
    private var b = ""

    private fun resetHexValues() {
        requireView().findViewById<AppCompatEditText>(R.id.etHexTextK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).setText(null)
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).setText(null)

        // The hex hint is the shown hex text minus its first character. etHexText must hold at
        // least one character, or subSequence(1, 0) throws.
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
     * The watchers are detached before anything else and are not re-attached here, so later text
     * changes reach no watcher until setTextWatcher runs again.
     */
    private fun onEnterListener() {

        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        removeTextWatcher()

        // An empty field falls back to the last known component in r, g or b, so the user can
        // change a single channel and keep the other two.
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
        // The picker is updated only when all three components are non-empty and a mode is
        // selected. toInt throws on non-numeric text, and no 0..255 range check is made here.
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
     * Type 1 listens on the hex field only, 2 on R, 3 on G, 4 on B, and any other value on all
     * four. addTextChangedListener does not skip duplicates, so repeated calls without
     * removeTextWatcher register a watcher more than once.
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

    private var onBackPress = false

    /**
     * The configuration goes to the communicator on stop unless onBackPress is set. Nothing is
     * sent while chromaConfigData or communicator is null.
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
        val modeIndex = chromaConfigData?.chromaZoneList?.get(zone)?.selectedModeIndex ?: 0

        // Brightness is written into every mode of the zone, not only the selected one, so
        // switching modes keeps the device's brightness.
        chromaConfigData?.chromaZoneList?.get(zone)?.chromaModeList?.forEach {
            it.modeProperties.find { properties -> properties.id == ChromaProperty.BRIGHTNESS }
                ?.apply {
                    value = bval
                }
        }

        // The controls are refreshed only when the changed zone is the one on screen and its
        // selected mode is the mode being shown. Otherwise only the stored data changes.
        if (selectedZoneIndex == zone && selectedModeIndex == modeIndex) {
            setBrightness(selectedChromaZone?.chromaModeList?.get(selectedModeIndex)?.modeProperties?.find {
                it.id == ChromaProperty.BRIGHTNESS
            })
        }
    }

    fun onPropertyChange(zone: Int, chromaProperty: ChromaModeProperty) {

        // A zone without a selectedModeIndex counts as mode 0.
        val modeIndex = chromaConfigData?.chromaZoneList?.get(zone)?.selectedModeIndex ?: 0

        // As with brightness, the incoming value is copied into the matching property of every
        // mode in the zone.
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
                        // The level label is read back from the seek bar's progress, so the bar
                        // must be set first or the label lags one update behind.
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
                        // SPEED_5 uses 4 as its second range argument where SPEED and PULSESPEED
                        // use 2, and it takes its label from getLevelText5.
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

    fun getAllChromaConfigData() = chromaConfigData

}
