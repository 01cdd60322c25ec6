/*
 * Builds the ChromaKitMode that a colour picker shows for one effect type, or returns null when
 * the type is GameReactive or an audio-recording permission it requires is not granted.
 * createKitData first copies colours and intensities from the current effect, but only when that
 * effect's class matches the type. It then pads them up to the type's colour count with filler
 * colours from resources. Last, it assembles the control list: brightness first, then direction
 * and speed depending on the type and supportedProperties, then a colour library entry. The object
 * keeps no state, so each call reads only its arguments and the context's resources.
 */
package com.daltanor.phonecooler.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyCustomization
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.model.effects.Effect
import com.daltanor.phonecooler.model.effects.EffectProperties
import com.daltanor.phonecooler.model.effects.EffectType
import com.daltanor.phonecooler.model.effects.Spectrum
import com.daltanor.phonecooler.model.effects.Wave

object ChromaPickerUtils {
    fun createKitData(context:Context,it:EffectType,primaryEffect: Effect?,chromaEnabled:Boolean,notificationData: ChromaNotificationProperty,supportedProperties: ArrayList<EffectProperties>,currentBrightness:Int) : ChromaKitMode? {

        // GameReactive gets no kit mode at all, so callers must handle null.
        if(it == EffectType.GameReactive){
            return null
        }

        // Of the required permissions, only RECORD_AUDIO is checked, compared ignoring case. Any
        // other permission in the list does not affect the result.
        it.permissionRequired?.let { permissions ->
            for(perm in permissions){
                if(perm.equals(Manifest.permission.RECORD_AUDIO,true)) {

                    val permissionState = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO
                    )

                    if(permissionState != PackageManager.PERMISSION_GRANTED){
                        return null
                    }
                }
            }
        }

        // Filler colours are indexed by absolute slot position below, so this array needs at least
        // it.colorCount entries.
        val coloursFiller = context.resources.getIntArray(R.array.color_fillers)

        // These raw lists hold the effect's values. Only the UI lists are returned.
        var finalColors = ArrayList<Int>()
        var intensities = ArrayList<Int>()

        val finalColorsUI = ArrayList<Int>()
        val finalIntensitiesUI = ArrayList<Int>()

        // Spectrum effects contribute no colours, so a Spectrum type is always padded entirely
        // with fillers.
        if(primaryEffect != null && primaryEffect !is Spectrum){
            // An empty colour list gives the empty range 0..-1 and copies nothing.
            for (i in 0..(primaryEffect.colors.size - 1)) {
                finalColors.add(primaryEffect.colors.get(i))
                try {
                    // If the effect has fewer intensities than colours, get throws and that slot
                    // falls back to full intensity 255.
                    intensities.add(primaryEffect.intensities.get(i))
                } catch (e: Exception) {
                    intensities.add(255)
                }
            }
        }

        // The effect's own colours are only shown when it belongs to the requested effect type
        val matchesCurrentKByby = primaryEffect != null && primaryEffect.javaClass.simpleName.contains(it.className)

        // Without a match, the UI lists start empty and every slot comes from the fillers.
        if(matchesCurrentKByby){
            finalColorsUI.addAll(finalColors)
            finalIntensitiesUI.addAll(intensities)
        }

        // True only when matching effect colours were copied.
        var hasSelectedColors = true;
        if(finalColorsUI.size<=0){
            hasSelectedColors=false
        }

        // Pad up to the effect's colour count with the default filler colours
        val missingCount = (it.colorCount - finalColorsUI.size)
        // Padding continues from the first unfilled slot. For example, with colorCount 3 and one
        // effect colour, ii runs 1..2 and adds fillers[1] and fillers[2].
        val startIndex = finalColorsUI.size
        // If the effect already has colorCount or more colours, missingCount is zero or negative,
        // the range is empty and nothing is padded.
        for (ii in startIndex..(startIndex+(missingCount-1))) {
             finalColorsUI.add(coloursFiller[ii])
            // For a matching two-colour BreathingWithFirmare, a padded slot gets intensity 0 when
            // the user already has colours. For example, one chosen colour leaves the second slot
            // at 0. Otherwise the slot gets 255.
            if(matchesCurrentKByby && it == EffectType.BreathingWithFirmare && it.colorCount == 2){

                if(hasSelectedColors) {
                    finalIntensitiesUI.add(0)
                } else {
                    finalIntensitiesUI.add(255)
                }

            } else {
                finalIntensitiesUI.add(255)
            }

        }

        var modes = ArrayList<ChromaModeProperty>()
        // Brightness is always the first control and carries the caller's current brightness.
        var brightnessModel = ChromaModeProperty(ChromaProperty.BRIGHTNESS,context.getString(R.string.brightness),R.drawable.ck_ic_breathing_filled)
        brightnessModel.value = currentBrightness
        modes.add(brightnessModel)

        // All direction and speed controls below are added only when wave direction is among the
        // supported properties.
        if(supportedProperties.contains(EffectProperties.PROPERTY_WAVE_DIRECTION)) {


            // Only an existing Wave effect on the WaveFirmware type supplies real direction and
            // speed values. Any other case falls to the defaults in the else branch.
            if(primaryEffect != null && primaryEffect is Wave && it.id == EffectType.WaveFirmware.id) {
                var wave :Wave
                wave = primaryEffect as Wave


            var customisations =ArrayList<ChromaPropertyCustomization>()
                customisations.add(ChromaPropertyCustomization(ChromaDirection.LEFT_TO_RIGHT.value , context.getString(R.string.counterclockwise),R.drawable.ic_counter_clockwise))
                customisations.add(ChromaPropertyCustomization(ChromaDirection.RIGHT_TO_LEFT.value,context.getString(R.string.clockwise),R.drawable.ic_clockwise))
                // Speed inverts the wave rate, so rate 55 gives speed 200. Rate 128 would give 127
                // and is forced to 128.
                var speed : Int = 255 - wave.rate.toInt()
                if(wave.rate.toInt() == 128){
                    speed =128
                }
                var rand = 1
                // LeftToRight maps to 1 and every other direction maps to 0.
                rand = if(wave.direction == Wave.Direction.LeftToRight){

                    1
                } else {
                    0
                }

                modes.add(ChromaModeProperty(ChromaProperty.DIRECTION_LEFT,context.getString(R.string.direction),rand,customizableValues = customisations))

                // Speed is shown only when the device also supports wave speed.
                if(supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED)) {
                    modes.add(ChromaModeProperty(ChromaProperty.SPEED, context.getString(R.string.speed), speed))
                }



            } else {

                // With no matching Wave effect, WaveFirmware gets direction and speed controls
                // built without values taken from an effect.
                if(it.id == EffectType.WaveFirmware.id) {
                    var customisations =
                        ArrayList<ChromaPropertyCustomization>()
                    customisations.add(
                        ChromaPropertyCustomization(
                            ChromaDirection.LEFT_TO_RIGHT.value,
                            context.getString(R.string.counterclockwise),
                            R.drawable.ic_counter_clockwise
                        )
                    )
                    customisations.add(
                        ChromaPropertyCustomization(
                            ChromaDirection.RIGHT_TO_LEFT.value,
                            context.getString(R.string.clockwise),
                            R.drawable.ic_clockwise
                        )
                    )
                    modes.add(
                        ChromaModeProperty(
                            ChromaProperty.DIRECTION_LEFT,
                            context.getString(R.string.direction),
                            2,
                            customizableValues = customisations
                        )
                    )

                    if(supportedProperties.contains(EffectProperties.PROPERTY_WAVE_DIRECTION)) {
                        var directionProperty = ChromaModeProperty(ChromaProperty.DIRECTION_LEFT,context.getString(R.string.direction),R.drawable.ck_ic_breathing_filled,customizableValues = customisations)
                        directionProperty.value = 0
                        modes.add(
                            directionProperty
                        )
                    }


                        if(supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED)) {
                        modes.add(
                            ChromaModeProperty(
                                ChromaProperty.SPEED,
                                context.getString(R.string.speed),
                                R.drawable.ck_ic_breathing_filled
                            )
                        )
                        }
                }

                // These two types get a speed control without any check for wave-speed support.
                if(it.id == EffectType.BreathingWithFirmare.id || it.id == EffectType.Spectrum.id) {
                    modes.add(
                        ChromaModeProperty(
                            ChromaProperty.SPEED,
                            context.getString(R.string.speed),
                            R.drawable.ck_ic_breathing_filled
                        )
                    )
                }

                // Starlight shows speed only when wave speed is supported.
                if(it.id == EffectType.Starlight.id) {

                    if(supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED)) {
                        modes.add(
                            ChromaModeProperty(
                                ChromaProperty.SPEED,
                                context.getString(R.string.speed),
                                R.drawable.ck_ic_breathing_filled
                            )
                        )
                    }

                }
            }
        }


        // The colour library entry is added last, and only for types that take at least one
        // colour.
        if(it.colorCount > 0){
            modes.add(ChromaModeProperty(ChromaProperty.COLOR_LIBRARY,"Library",R.drawable.ck_ic_breathing_filled))
        }


        // The returned colour and intensity lists always have the same length. That length is
        // it.colorCount, or the effect's colour count when a matching effect has more colours.
        return ChromaKitMode(
            chromaEnabled,
            it.id,
            context.getString(it.labelResource),
            it.icDashboard,
            it.icNormalState,
            it.icSelectedState,
            finalColorsUI,
            finalIntensitiesUI,
            modes,
            false,
            notificationData,
            ChromaPropertyLevels.HIGH,
            it.hasFirmwareColors,
            it.hasUserSelection,
            className = it.className
            )

    }
}
