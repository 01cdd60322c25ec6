package com.dorlaren.view.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.dorlaren.R
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyCustomization
import com.dorlaren.view.custom.DottedSeekBar
import com.google.android.material.slider.Slider
import timber.log.Timber
import kotlin.math.round
import kotlin.math.roundToInt

// This file shows part of the class ChromaPickerFragment. It holds the code that
// binds a colour mode's properties to the speed, pulse speed, brightness and
// direction controls, and the helpers that set brightness, direction icons and
// value scaling.
//
// Members used here and declared in other parts of the class:
// private fun getLevelText(intensity: Int): String
// private fun getLevelText5(intensity: Int): String
// private fun setDirectionSelection(direction: ChromaModeProperty)
// private fun setBehaviourOffset()
class ChromaPickerFragment : Fragment() {

    /**
     * Binds each control group to the first property of the mode with the matching id. A group
     * with no matching property is set to GONE, and its widgets keep whatever values they held
     * before.
     */
    private fun setProperties(mode: ChromaKitMode) {
        val speedPropery = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.SPEED}
        requireView().findViewById<Group>(R.id.groupSpeed).visibility = if(speedPropery == null) View.GONE else View.VISIBLE
        if(speedPropery != null){
            // Speed is shown in three levels (0..2). The level label below reads the progress
            // back, so it must follow this assignment.
            requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress = rangingValueFromZero(255,2, speedPropery.value)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeedLevel).text = getLevelText(requireView().findViewById<DottedSeekBar>(R.id.speedSeekBar).progress)
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).text = speedPropery.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvSpeed).contentDescription = speedPropery.modeName
        }

        val speedPropery5 = mode.modeProperties.firstOrNull{ mProperty -> mProperty.id == ChromaProperty.SPEED_5}
        requireView().findViewById<Group>(R.id.groupSpeed5).visibility = if(speedPropery5 == null) View.GONE else View.VISIBLE
        if(speedPropery5 != null){
            // SPEED_5 uses five levels (0..4), and its label comes from getLevelText5.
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
        setBrightness(brightnessPropery)
        Timber.e("nsBottom groupBrightness ${requireView().findViewById<Group>(R.id.groupBrightness).visibility}  ${mode.colors.size} ")
        // The colour library is hidden when the mode has no colours.
        requireView().findViewById<Group>(R.id.groupColorLib).visibility = if(mode.colors.size == 0) View.GONE else View.VISIBLE


        // Direction lookup goes in order DIRECTION_ALL, then DIRECTION_LEFT, then
        // DIRECTION_IN_OUT, and only the first one found is bound. DIRECTION_ALL shows both the
        // in/out and left/right groups.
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

        // Reached only without DIRECTION_ALL, so groupDirectionIN is already GONE. It stays hidden
        // when DIRECTION_LEFT is found.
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

            // Reached only when neither DIRECTION_ALL nor DIRECTION_LEFT exists.
            // groupDirectionLeft is already GONE here.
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

        // Runs only after every group's visibility for this mode is set.
        setBehaviourOffset()
    }

    /**
     * Applies each customization icon to the image view whose direction id matches. Ids matching
     * no direction are ignored, and a null list leaves all icons unchanged. When an id repeats,
     * the later entry wins.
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

    private fun setBrightness(vBrightness: ChromaModeProperty?){
        if(vBrightness != null){
            // Scales the raw value to ten slider steps. round() sends ties to the even number, so
            // 2.5 becomes 2. With value 30 and maxValue 255: 300/255 ≈ 1.18, so 1, shown as 10%.
            var progress = (vBrightness.value.toFloat() / vBrightness.maxValue) * 10
            progress = round(progress)
            // A value that rounds to 0 is raised to step 1, so the slider and label never go below
            // 10%.
            if(progress == 0f){
                ++progress
            }
            requireView().findViewById<Slider>(R.id.brightnessSeekBar).value  = progress
            // Each slider step is 10 percent, so steps 1..10 show as 10..100.
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightnessLevel).text = resources.getString(R.string.ck_include_percentage,(progress*10).toInt())
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).text = vBrightness.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).contentDescription = vBrightness.modeName
            requireView().findViewById<AppCompatTextView>(R.id.tvBrightness).contentDescription = vBrightness.modeName
        }
    }

    /**
     * Maps a value from 0..oldRange onto 0..newRage and rounds to the nearest step. With oldRange
     * 255 and newRage 2: 63 gives 126/255 ≈ 0.49, so 0; 128 gives 1; 192 gives ≈ 1.51, so 2.
     */
    private fun rangingValueFromZero(oldRange: Int, newRage: Int, value: Int): Int {
        return (((value * newRage).toFloat() / oldRange).roundToInt())
    }

}
