package com.dorlaren.view.fragments

import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.dorlaren.R
import com.dorlaren.helper.TrashDragListner
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.custom.BrightnessSeekBar
import com.dorlaren.view.custom.DottedSeekBar
import com.dorlaren.view.hue.MultiHuePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.slider.Slider
import timber.log.Timber

class ChromaPickerFragment : Fragment() {
    private var chromaConfigData: ChromaConfiguration? = null
    private var communicator: ChromaPickerCommunicator? = null
    private var selectedChromaZone: ChromaZone? = null
    internal var selectedChromaMode: ChromaKitMode? = null
    private var selectedColorIndex = 0
    private var colorAdapter: LibraryColorAdapter? = null
    private var selectedModeIndex = 0
    private var onBackPress: Boolean = false
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>

    override fun onResume() {
        super.onResume()
        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is dropped when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // An open custom keyboard takes the first back press; the picker stays open until
                // a later press.
                if (customKeyBoard.isShowing)
                    customKeyBoard.hideCustomKeyboard()
                else {
                    onBackPress = true
                    // With no configuration loaded, the press is consumed and nothing closes.
                    chromaConfigData?.let {
                        communicator?.onClose(it)
                        // Disabled before the activity's back press is re-dispatched, so the
                        // dispatcher skips this callback instead of calling it again.
                        isEnabled = false
                        // The 100 ms fade is started but not awaited; the activity handles back
                        // right away.
                        ViewCompat.animate(requireView().findViewById<CoordinatorLayout>(R.id.clParentFragment))
                            .alpha(0f)
                            .setDuration(100)
                            .start()
                        // Runs after onClose, so the communicator receives the final configuration
                        // before the fragment goes away.
                        activity?.onBackPressed()
                    }
                }
            }
        })
    }

    /**
     * position must be a valid index into the zone's mode list, or it throws. If the list is null,
     * the zone index still changes but the current mode and the effect do not.
     */
    private fun onSnapPositionUpdate(position: Int) {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        selectedChromaZone?.selectedModeIndex = position
        selectedChromaZone?.chromaModeList?.let {
            selectedChromaMode = it[position]
            selectedModeIndex = position
            // Each mode keeps its own selected colour, so the index is reloaded from the new mode
            // rather than carried over.
            selectedColorIndex = it[position].getSelectedColorPosition()
            Timber.e("testing modePositionChangeListener chromaModeList onSnapPositionChange $position")

            // Views are updated from the new mode before the effect is sent.
            setCurrentModeProperties()
            // The zone was non-null when this block was entered, since the mode list was reached
            // through it.
            communicator?.onEffectApply(selectedChromaMode!!, selectedChromaZone!!.zoneIndexId)
        }
    }

    /**
     * Needs the fragment's view, so call it only after the view is created.
     */
    private fun initListeners() = with(requireView()) {
        findViewById<MultiHuePicker>(R.id.multiColorPicker)
            .setColorChangeListener { i: Int, i1: Int, i2: Int, b: Boolean ->
                onColorChangeListener(
                    i,
                    i1,
                    i2,
                    b
                )
            }

        findViewById<MultiHuePicker>(R.id.multiColorPicker)
            .setColorIntensityOnRGB { value -> onColorChangeRGBIntensityListener(value) }

        findViewById<BrightnessSeekBar>(R.id.sbIntensity)
            .setIntensitySeekBar { i: Int, i1: Int ->
                onIntensityListener(
                    i,
                    i1
                )
            }

        findViewById<DottedSeekBar>(R.id.speedSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags give haptic feedback and change the effect; progress set
                    // from code is ignored here.
                    if (fromUser) {
                        requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        // The max is passed along with the progress so the handler can scale the
                        // value against the bar's range.
                        onSpeedChangeListener(progress, seekBar!!.max)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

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

        findViewById<Slider>(R.id.brightnessSeekBar)
            .addOnChangeListener { rangeSlider, value, fromUser ->
                if (fromUser) {
                    requireView().findViewById<Slider>(R.id.brightnessSeekBar)
                        .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onBrightnessChangeListener(value)
                }
            }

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

        findViewById<LinearLayout>(R.id.trashLayout).setOnDragListener(
            TrashDragListner(
                R.drawable.ck_ic_trash,
                R.drawable.ck_ic_trash,
                object : TrashDragListner.DropListener {
                    override fun onDroped() {
                        // A colour dropped on the trash area is removed through the adapter;
                        // nothing happens if there is no adapter.
                        colorAdapter?.remove()
                    }
                })
        )

        setClickListeners()
    }

    private fun setClickListeners() = with(requireView()) {
        findViewById<ShapeableImageView>(R.id.ivMultiColor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedChromaMode?.apply {
                    // Acts only on a switch out of user colour mode; a repeated tap sends nothing.
                    if (isUserColorModeActivated) {
                        isUserColorModeActivated = false
                        setSelectionModeProperties(false)
                        setPinnedLineBgColor(
                            ContextCompat.getColor(requireContext(), R.color.ck_colorWhite5)
                        )
                        // Empty arrays clear the user colours from the picker while multi-colour
                        // mode is shown.
                        setColorList(intArrayOf(), intArrayOf())
                        requireView().findViewById<ShapeableImageView>(R.id.ivMultiColor)
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                        communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                    }
                }
            }
        })

        findViewById<ShapeableImageView>(R.id.ivColorStatic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectedChromaMode?.apply {
                    if (!isUserColorModeActivated) {
                        isUserColorModeActivated = true
                        setSelectionModeProperties(true)
                        // Restores the colours and intensities stored on the mode.
                        setColorList(colors.toIntArray(), intensities.toIntArray())
                        requireView().findViewById<MultiHuePicker>(R.id.multiColorPicker)
                            .setMuteSecondColorThumb(isSecondColorIsMuted)

                        // selectedColorIndex must be within colors, or this throws.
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
                selectedChromaMode?.apply {
                    // Takes the first property with one of the three direction ids. If there is
                    // none, no value changes.
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.IN.getValue()
                        setDirectionSelection(this)
                    }
                    // The effect is sent even when no direction property was found. The zone must
                    // be non-null here, or this throws.
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionOut)
            .setOnClickListener {
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.OUT.getValue()
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionOutLeft)
            .setOnClickListener {
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.LEFT_TO_RIGHT.getValue()
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }

        findViewById<AppCompatImageView>(R.id.ivDirectionRight)
            .setOnClickListener {
                selectedChromaMode?.apply {
                    var currentProperty = this.modeProperties.find { it.id == ChromaProperty.DIRECTION_LEFT ||it.id == ChromaProperty.DIRECTION_IN_OUT||it.id == ChromaProperty.DIRECTION_ALL }
                    currentProperty?.apply {
                        this.value = ChromaDirection.RIGHT_TO_LEFT.getValue()
                        setDirectionSelection(this)
                    }
                    communicator?.onEffectApply(this, selectedChromaZone!!.zoneIndexId)
                }
            }
    }

}
