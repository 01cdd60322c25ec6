package com.dorlaren.view.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.utils.getHexString
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.custom.BrightnessSeekBar
import com.dorlaren.view.custom.NestedBottomScrollView
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Drives the color, brightness and speed controls for the selected mode. Each change updates the
 * mode object in place, refreshes the visible labels and sends the mode to the communicator for
 * the selected zone.
 */
class ChromaPickerFragment : Fragment() {

    private var _minScreenInches = 5.65
    private var screenInches = 5.0

    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>

    private var selectedColorIndex = 0
    private var selectedChromaZone: ChromaZone? = null

    internal var selectedZoneIndex = 0
    private var colorAdapter: LibraryColorAdapter? = null

    internal var selectedChromaMode: ChromaKitMode? = null

    private var communicator: ChromaPickerCommunicator? = null
    private var chromaConfigData: ChromaConfiguration? = null

    private var r = ""
    private var g = ""
    private var b = ""

    /**
     * The slider reports 0..10. For a 100-point property this gives 7.5 -> 75. For any other
     * maximum it scales and rounds, for example 7.5 / 10 * 255 = 191.25 -> 191.
     */
    private fun getBrightness(maxBright: Int, progressBright: Float): Int {
        return if (maxBright == 100)
            (progressBright * 10).toInt() else (progressBright / 10 * maxBright).roundToInt()
    }

    private fun onBrightnessChangeListener(intensity: Float) {

        // Only modes that have a BRIGHTNESS property are applied here. A mode without one changes
        // nothing and sends nothing.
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

                    // Throws if no zone is selected, because of the non-null assertion. The same
                    // holds in every listener below.
                    communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
                }

            // Copies the same brightness to every mode of the zone at selectedZoneIndex, so
            // switching modes keeps the level. List.get throws if that index is out of range.
            chromaConfigData?.chromaZoneList?.get(selectedZoneIndex)?.chromaModeList?.forEach { mod ->
                mod.modeProperties?.find { it.id == ChromaProperty.BRIGHTNESS }?.let { mProp ->
                    mProp.value = getBrightness(mProp.maxValue, intensity)
                }
            }
        }
    }

    private fun onPulseSpeedListener(pulseSpeed: Int) {
        val minSpeed = 2
        val maxSpeed = 255
        // The effect is applied even when the mode has no PULSESPEED property. In that case only
        // the label changes.
        selectedChromaMode?.let { mode ->
            mode.modeProperties?.find { it.id == ChromaProperty.PULSESPEED }
                ?.let { mProp ->
                    mProp.value = rangingValueFromZero(minSpeed, maxSpeed, pulseSpeed)
                }

            // Sent before the label update. Any failure in the communicator call leaves the label
            // stale.
            communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)

            requireView().findViewById<AppCompatTextView>(R.id.tvPulseSpeedLevel).text =
                getLevelText(pulseSpeed)
        }
    }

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
     * Five-step variant of the speed control. It uses a lower bound of 4 instead of 2 and the
     * five-step labels.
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
     * Only steps 0..2 have a label. Any other step gives null, which leaves the text view empty.
     */
    private fun getLevelText(speed: Int): String? {
        return when (speed) {
            0 -> getString(R.string.ck_level_slow)
            1 -> getString(R.string.ck_level_medium)
            2 -> getString(R.string.ck_level_fast)
            else -> null
        }
    }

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

    private fun onIntensityListener(color: Int, intensity: Int) {
        setIntensity(intensity, selectedColorIndex)

        // Changing the intensity of the second color while it is muted unmutes it. The picker
        // thumb and the mode flag are cleared together so they stay in sync.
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

    private fun onColorChangeListener(
        color: Int,
        markerColor: Int,
        position: Int,
        shouldApply: Boolean
    ) {
        // Set first, so every later step uses the newly chosen color.
        selectedColorIndex = position
        selectedChromaMode?.also { mode ->

            if (position == 1 && mode.isSecondColorIsMuted) {
                // Reselecting a muted second color restores its stored intensity before clearing
                // the mute. Intensities are read as Number, so both integer and floating-point
                // entries work.
                setIntensity((mode.intensities[position] as Number).toInt(), position)
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                    .revokeMute((mode.intensities[position] as Number).toInt())
                requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                    ?.setMuteSecondColorThumb(false)
                mode.isSecondColorIsMuted = false
            }

            // The mute option is offered only while the second color is selected. The checks skip
            // redundant setter calls.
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

            // With shouldApply false the UI updates without sending the effect.
            if (shouldApply) communicator?.onEffectApply(mode, selectedChromaZone!!.zoneIndexId)
        }
    }

    private fun setStaticColor(color: Int) {
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).imageTintList =
            ColorStateList.valueOf(color)
        requireView().findViewById<ShapeableImageView>(R.id.ivColorStatic).contentDescription =
            color.getHexString()

        setPinnedLineBgColor(color)
    }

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
     * Mutates the mode's own color list. The position must be a valid index into mode.colors.
     */
    private fun setSelectedColor(mode: ChromaKitMode, position: Int, color: Int) {

        mode.colors[position] = color
        mode.selectedColorPosition = position
        this.selectedColorIndex = position
    }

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

        // Stored as decimal strings in the range 0..255, and also shown as hints.
        r = Color.red(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorRK).hint = r
        g = Color.green(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorGK).hint = g
        b = Color.blue(color).toString()
        requireView().findViewById<AppCompatEditText>(R.id.etColorBK).hint = b
    }

    /**
     * Maps 0..1 to 0..255 with truncation. For example, 0.5 -> 127.
     */
    private fun onColorChangeRGBIntensityListener(percentage: Float) {
        requireView().findViewById<BrightnessSeekBar>(R.id.sbIntensity)
            .setProgress((percentage * 255).toInt())
        setIntensity((percentage * 255).toInt(), selectedColorIndex)
    }

    private fun setBottomSheet() {
        // BottomSheetBehavior honours expandedOffset only when fitToContents is false.
        // onScrollSizeChange depends on this.
        behavior.isFitToContents = false

        // With several zones the threshold rises to 5.8, so more screens get the small peek
        // height. Nothing shown here resets it to 5.65.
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

    private fun onScrollSizeChange(size: Int) {
        // The expanded sheet stops exactly at the content height. For example, 2400 - 1500 gives
        // an offset of 900 px. Content taller than the screen gives a negative offset.
        behavior.expandedOffset = resources.displayMetrics.heightPixels - size
        Timber.e("nsBottom ${requireView().findViewById<NestedBottomScrollView>(R.id.nsBottom).getChildAt(0).height} ${behavior.expandedOffset}  ${behavior.halfExpandedRatio}  size $size ")
    }

}
