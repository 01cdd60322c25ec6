/*
 * Presenter for the lighting screen. It builds the picker configuration for a zone and opens the
 * picker activity. It switches lighting off or on in a background coroutine, and it sends the
 * primary device's current effect to the view on each resume. The methods share the primary
 * device's currentEffects, nonOffEffect and zoneBrightness lists, plus the JSON effect stored
 * under "EffectBeforeOff". Turning lighting off saves the live effect there before replacing it,
 * so that turning it on, or opening the picker, can read it back through
 * getNonOffEffectFromPreference.
 */
package com.daltanor.phonecooler.presenters

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.google.gson.GsonBuilder
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.utils.getIntArray
import com.daltanor.phonecooler.R
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.ChromaPickerUtils
import com.daltanor.phonecooler.model.effects.AudioReactiveFirmware
import com.daltanor.phonecooler.model.effects.Breathing
import com.daltanor.phonecooler.model.effects.ChromaFirmwareEffectFactoryProtocol3
import com.daltanor.phonecooler.model.effects.Effect
import com.daltanor.phonecooler.model.effects.EffectFactory
import com.daltanor.phonecooler.model.effects.EffectProperties
import com.daltanor.phonecooler.model.effects.EffectType
import com.daltanor.phonecooler.model.effects.Offeffect
import com.daltanor.phonecooler.model.effects.Spectrum
import com.daltanor.phonecooler.model.effects.Starlight
import com.daltanor.phonecooler.model.effects.StaticEffect
import com.daltanor.phonecooler.model.effects.Wave
import com.daltanor.phonecooler.ui.chroma.ChromaPickerActivity
import com.daltanor.phonecooler.ui.dashboard.ChromaInternalView
import com.daltanor.phonecooler.utils.C
import com.daltanor.phonecooler.utils.ParcelableUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChromaInternalPresenter(val ctext : Context, view : ChromaInternalView) : BasePresenter<ChromaInternalView>(view) {
    /**
     * True until the first onResume runs, then false for the rest of the presenter's life; marked
     * volatile so coroutine threads read the current value.
     */
    @Volatile
    var fromOnCreate = true



    override fun onInit(intent: Intent?) {
        super.onInit(intent)
    }

    override fun optionalOnCreate(intent: Intent?) {
        super.optionalOnCreate(intent)

    }

    /**
     * Picks the effect to show in three steps: the device's first current effect, then the effect
     * saved before the last switch-off, then the zone's own effect. It builds a configuration for
     * this single zone with lighting treated as on, stores it on the device, and only then starts
     * the picker with a scene transition. If storing or launching throws, the exception is printed
     * and the picker does not open.
     */
    fun showPickerChromPicker(activity: Activity, zoneId: Int) {

        val rDevice = RazerDeviceManager.getInstance().primary
        val zoneName = activity.getString(rDevice.getProfileResouceNameByZoneId(zoneId))
        // Only the first entry of currentEffects is read, whatever zoneId is.
        var currentEffect = rDevice.currentEffects[0]

        if (currentEffect == null) {
            currentEffect = getNonOffEffectFromPreference(ctext)
        }

        if (currentEffect == null) {
            currentEffect = rDevice.getEffectByZoneId(zoneId)
        }

        val currentConfig = rDevice.getConfigByZoneId(zoneId)

        val effectTypesList = rDevice.getSupportedEffectsByZoneId(zoneId)
        val currentBright = rDevice.getBrightnessByZoneid(zoneId)
        val effectProperties = rDevice.supportedProperties

        Log.e("currentBright", "currentBright:$currentBright")

        val list = listOf<String>(zoneName)
        // currentConfig may be null, in which case createUpdateChromaConfig builds a fresh
        // configuration from the supported effect types.
        val preferencesConfig = createUpdateChromaConfig(currentConfig, currentEffect, effectTypesList, true, list, currentBright, effectProperties)

        try {
            rDevice.updateConfiguration(preferencesConfig, zoneId)
            val intent = ChromaPickerActivity.createIntent(activity, preferencesConfig, rDevice, zoneId)
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The work runs on Dispatchers.IO in GlobalScope, so it is not tied to the presenter's
     * lifetime. The surrounding try only covers starting the coroutine; exceptions thrown inside
     * the block are not caught by it.
     */
    fun setOnOffChroma(on: Boolean, profileId: Int) {
        try {
            GlobalScope.launch(Dispatchers.IO) {

                val razerDevice = RazerDeviceManager.getInstance().getPrimary()

                var innerEffect: Effect? = null
                if (on == false) {

                    // Saving only a non-off effect keeps repeated off calls from overwriting the
                    // stored effect with an Offeffect.
                    if (razerDevice.currentEffects[0] !is Offeffect)
                    {
                        saveNonOffEffectToPreference(ctext, razerDevice.currentEffects[0])
                    }

                    innerEffect = EffectFactory.createOffEffect()
                    // Keeps just the first zone's brightness, for example [200, 180] becomes
                    // [200]; that value is later sent with the off effect.
                    razerDevice.zoneBrightness = listOf(razerDevice.zoneBrightness[0])
                } else {

                    // Switching on prefers the live effect if it is not off, then the device's
                    // remembered nonOffEffect[0], then the one saved in preferences. Any exception
                    // in this block, such as indexing an empty list, falls back to a spectrum
                    // effect at brightness 255 and records it as the remembered effect.
                    try {
                        if (razerDevice.currentEffects[0] !is Offeffect)
                        {
                            innerEffect =  razerDevice.currentEffects[0]
                        }
                        else {
                            innerEffect =  razerDevice.nonOffEffect[0]
                        }

                        if (innerEffect == null)
                            innerEffect = getNonOffEffectFromPreference(ctext)

                        println("")

                    } catch (ex: java.lang.Exception) {
                        val spectrumEffect = EffectFactory.createSpectrum()
                        innerEffect = spectrumEffect
                        razerDevice.nonOffEffect = listOf(innerEffect)
                        razerDevice.zoneBrightness = arrayListOf(255)
                    }


                }


                // The view is told about the effect before it is sent to the device; view() must
                // be non-null here or the !! throws inside the coroutine.
                withContext(Dispatchers.Main) {
                    view()!!.onChromaSettingInternal(R.string.chroma_effect, innerEffect)

                }

                val razerDeviceManager = RazerDeviceManager.getInstance()
                // Sends the effect together with the first zone brightness. After switching off,
                // this is the single value kept above.
                razerDeviceManager.sendEffectToActiveDevice(innerEffect, razerDevice.zoneBrightness[0])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reads zone 0's effect off the main thread and hands it to the view on Dispatchers.Main.
     */
    fun updateChroma(isUpdate: Boolean) {

        GlobalScope.launch(Dispatchers.Default) {
            val device = RazerDeviceManager.getInstance().primary
            withContext(Dispatchers.Main) {
                view()!!.onChromaSettingInternal(R.string.chroma_effect, device.getEffectByZoneId(0))

            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!fromOnCreate)
            updateChroma(false)
        else
            updateChroma(true)

        // Cleared after the first resume, so later resumes take the other branch.
        fromOnCreate = false
    }

    /**
     * Builds the picker configuration, or updates the one passed in, so it reflects currentEffect.
     * When config is null, it creates one zone per name, each with one mode per supported effect
     * type; modes are sorted by display name, mode id 0 is moved last, and zone 0 is selected. In
     * every case, each zone's mode that matches the effect class gets the effect's direction,
     * speed and colors and becomes the selected mode. A passed-in config also has its mode and
     * property names relabelled with localized strings.
     */
    fun createUpdateChromaConfig(
        config: ChromaConfiguration?,
        currentEffect: Effect,
        currentSupportedEffects: List<EffectType>,
        chromaOn: Boolean,
        zoneName: List<String>,
        currentBrightness: Int,
        effectProperties: List<EffectProperties>
    ): ChromaConfiguration {

        var notificationName = "NotificationName"
        var notificationMode = false
        var matrixMode = false

        // Notifications are built with a placeholder name and both flags false; each matched-loop
        // pass later clears the notification state on the modes anyway.
        val notificationProperty: ChromaNotificationProperty = ChromaNotificationProperty(notificationName, notificationMode, matrixMode)
        val prefs = prefs
        // A missing saved array becomes an empty one, so commonLibColorList ends up empty rather
        // than null.
        val serialColors = prefs.getIntArray("notifColors") ?: IntArray(0)
        var commonLibcolorList: ArrayList<Int> = arrayListOf()

        try {
            for (x in serialColors)
                commonLibcolorList.add(x)

        } catch (e: Exception) {

        }

        val firstTimeConfig: Boolean

        val myConfig: ChromaConfiguration

        if (config == null) {

            val chromaConfig = ChromaConfiguration(ArrayList<ChromaZone>(), 0, ArrayList<Int>())


            val zoneList = ArrayList<ChromaZone>()

            for (name in zoneName) {
                //Construct zone objects and create a mode for it.
                val subModeList = ArrayList<ChromaKitMode>()

                if (currentSupportedEffects != null && !currentSupportedEffects.isEmpty()) {
                    for (type in currentSupportedEffects) {
                        // Uses the view's context, so the view must be attached when a new
                        // configuration is built; types for which createKitData returns null get
                        // no mode.
                        val data = ChromaPickerUtils.createKitData(view()!!.context, type, currentEffect, chromaOn, notificationProperty, ArrayList(effectProperties), currentBrightness)
                        if (data != null)
                            subModeList.add(data)
                    }
                }

                if (subModeList.size > 1) {
                    // Sorting by display name turns, for example, Wave, Breathing, Static into
                    // Breathing, Static, Wave, before the id 0 mode is moved to the end.
                    subModeList.sortBy { t -> t.chromaName }
                }
                // The mode with id 0 goes to the end of the list
                var shiftMode = subModeList.firstOrNull { t -> t.modeId == 0 }
                if (shiftMode != null) {
                    subModeList.remove(shiftMode)
                    subModeList.add(shiftMode)
                }

                val zone = ChromaZone(name, subModeList, -1)
                zoneList.add(zone)
            }

            chromaConfig.chromaZoneList = zoneList
            chromaConfig.selectedZoneIndex = 0

            firstTimeConfig = true
            myConfig = chromaConfig
        } else {
            myConfig = config
            firstTimeConfig = false
        }

        // Saved notification colors replace the list on new and existing configurations alike.
        myConfig.commonLibColorList = commonLibcolorList

        for (zone in myConfig.chromaZoneList) {

            // Matching uses the effect's simple class name, for example "Wave". The first mode
            // whose classNameToMatch occurs within it wins, because the loop breaks on a match.
            val currentMode = currentEffect.javaClass.simpleName
            // If no mode matches, the zone falls back to selecting index 0.
            var indextochoose = 0

            for (kitMode in zone.chromaModeList) {
                try {
                    Log.e("brightness", "zoneBrightness:$currentBrightness")

                    val brightnessProperty = kitMode.modeProperties.firstOrNull { it.id.name.lowercase().contains("brightness") }

                    // Every mode visited up to and including the match has its notification state
                    // cleared.
                    kitMode.notificationData.notificationChecked = false
                    kitMode.notificationEnabled = false

                    Log.e("matchclass", "zone:" + currentMode + " vs " + kitMode.classNameToMatch)

                    if (currentMode.contains(kitMode.classNameToMatch)) {

                        // A Wave effect sets the DIRECTION_LEFT property, if the mode has one, to
                        // 2 for LeftToRight and to 3 for any other direction.
                        if (currentEffect is Wave) {
                            var selectedValue: Int
                            var dir_prop = kitMode.modeProperties.firstOrNull { it.id == ChromaProperty.DIRECTION_LEFT }

                            if (currentEffect.direction == Wave.Direction.LeftToRight) {
                                selectedValue = 2
                                dir_prop?.value = selectedValue
                            } else {
                                selectedValue = 3
                                dir_prop?.value = selectedValue
                            }

                        }

                        val speedproperty: ChromaModeProperty? = kitMode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }


                        // The effect's rate becomes one of three picker speeds: 5 or below gives
                        // 255, 250 or above gives 0, and anything else gives 128. For example, a
                        // Spectrum rate of 3 gives 255 and a rate of 100 gives 128. Effects other
                        // than Spectrum, Wave and Breathing keep the default 128, which also maps
                        // to 128.
                        if (speedproperty != null) {
                            var value = 128
                            if (currentEffect is Spectrum)
                                value = currentEffect.rate

                            if (currentEffect is Wave)
                                value = currentEffect.rate


                            if (currentEffect is Breathing)
                                value = currentEffect.rate

                            var selectedValue = 128
                            if (value <= 5)
                                selectedValue = 255
                            else if (value >= 250)
                                selectedValue = 0
                            else
                                selectedValue = 128

                            speedproperty.value = selectedValue


                        }


                        indextochoose = zone.chromaModeList.indexOf(kitMode)
                        Log.e("matchclass", "found match at index $indextochoose")


                        // These three effects fill a fixed number of color slots instead of
                        // copying the effect's color list as is.
                        if (currentMode == Breathing::class.java.simpleName
                            || currentMode == Starlight::class.java.simpleName
                            || currentMode == AudioReactiveFirmware::class.java.simpleName) {


                            // Only for a newly built configuration: an effect with no colors or
                            // exactly 7 colors leaves user color mode off; any other count turns
                            // it on.
                            if (firstTimeConfig) {
                                if ((currentEffect.colors == null || currentEffect.colors.size == 7)) {

                                    kitMode.isUserColorModeActivated = false

                                } else {

                                    kitMode.isUserColorModeActivated = true
                                }

                            }

                            kitMode.isSecondColorIsMuted = ChromaFirmwareEffectFactoryProtocol3.isMuted

                            // For Breathing and Starlight this overrides the choice above: user
                            // color mode is on whenever the effect has at least one color.
                            if (currentMode == Breathing::class.java.simpleName || currentMode == Starlight::class.java.simpleName) {
                                kitMode.isUserColorModeActivated = currentEffect.colors.size > 0

                            }


                            // The copy is taken before clearing so that the colors already in the
                            // picker can refill slots.
                            val previousColors: MutableList<Int> = ArrayList(kitMode.colors)

                            kitMode.colors.clear()
                            val colorsize = if (currentMode == Breathing::class.java.simpleName
                                || currentMode == Starlight::class.java.simpleName
                            ) EffectType.BreathingWithFirmare.colorCount else EffectType.AudioReactive.colorCount
                            // Each slot takes the effect's color, unless the effect has 7 colors,
                            // in which case the previous picker color is kept. If that index is
                            // out of range, the slot takes the default palette color on a
                            // first-time config, and otherwise the previous color, then the
                            // default. Example: 2 slots, an existing config with previous [a, b],
                            // and an effect with one color c gives [c, b].
                            for (i in 0..colorsize - 1) {

                                try {
                                    if (currentEffect.colors.size == 7) {
                                        kitMode.colors.add(previousColors.get(i))
                                    } else {
                                        kitMode.colors.add(currentEffect.colors.get(i))
                                    }

                                } catch (exception: Exception) {
                                    if (firstTimeConfig) {
                                        kitMode.colors.add(C.CHROMA_COLORS[i])

                                    } else {
                                        try {
                                            kitMode.colors.add(previousColors.get(i))
                                        } catch (ex: Exception) {
                                            kitMode.colors.add(C.CHROMA_COLORS[i])

                                        }

                                    }


                                }


                            }

                            println("")

                        } else {
                            // Other matched effects have the mode's colors replaced wholesale by
                            // the effect's colors.
                            kitMode.colors.clear()
                            kitMode.colors.addAll(ParcelableUtil.toIntArrayList(currentEffect.colors))
                        }


                        println("")
                        break
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    println()
                }

            }

            zone.selectedModeIndex = indextochoose
            println("")

        }

        // Only a passed-in configuration is relabelled, and it is the same object being returned.
        // Firmware and dynamic variants share one label, for example both breathing ids get the
        // Breathing label.
        if (config != null && config.chromaZoneList != null) {
            for (zone in config.chromaZoneList) {
                for (mode: ChromaKitMode in zone.chromaModeList) {

                    if (mode.modeId == EffectType.Breathing.id || mode.modeId == EffectType.BreathingWithFirmare.id) {
                        mode.chromaName = ctext.getString(EffectType.Breathing.labelResource)

                    } else if (mode.modeId == EffectType.AudioReactive.id
                        || mode.modeId == EffectType.AudioReactiveFirmware.id
                    ) {
                        mode.chromaName = ctext.getString(EffectType.AudioReactiveFirmware.labelResource)

                    } else if (mode.modeId == EffectType.Starlight.id) {
                        mode.chromaName = ctext.getString(EffectType.Starlight.labelResource)

                    } else if (mode.modeId == EffectType.Static.id) {
                        mode.chromaName = ctext.getString(EffectType.Static.labelResource)

                    } else if (mode.modeId == EffectType.WaveFirmware.id || mode.modeId == EffectType.WaveDynamic.id) {
                        mode.chromaName = ctext.getString(EffectType.WaveFirmware.labelResource)

                    } else if (mode.modeId == EffectType.Spectrum.id) {
                        mode.chromaName = ctext.getString(EffectType.Spectrum.labelResource)

                    }

                    // The three direction variants share one label, and SPEED and SPEED_5 share
                    // the speed label; other properties keep their names.
                    for (property: ChromaModeProperty in mode.modeProperties) {

                        when (property.id) {
                            ChromaProperty.DIRECTION_ALL -> property.modeName = ctext.getString(R.string.direction)
                            ChromaProperty.DIRECTION_IN_OUT -> property.modeName = ctext.getString(R.string.direction)
                            ChromaProperty.DIRECTION_LEFT -> property.modeName = ctext.getString(R.string.direction)
                            ChromaProperty.BRIGHTNESS -> property.modeName = ctext.getString(R.string.brightness)
                            ChromaProperty.SPEED -> property.modeName = ctext.getString(R.string.speed)
                            ChromaProperty.SPEED_5 -> property.modeName = ctext.getString(R.string.speed)
                            else -> {}
                        }
                    }
                }
            }

        }

        return myConfig

    }



    /**
     * Serializes the effect with Gson under "EffectBeforeOff" in a private preferences file;
     * apply() writes asynchronously, so the value may not be on disk when this returns.
     */
    fun saveNonOffEffectToPreference(context: Context, innerEffect: Effect)
    {
        var prefs: SharedPreferences = context.getSharedPreferences("Chroma Preferences", Context.MODE_PRIVATE)
        val gson = GsonBuilder().create()
        val prefsEditor = prefs.edit()
        prefsEditor.putString("EffectBeforeOff", gson.toJson(innerEffect))
        prefsEditor.apply()
    }

    /**
     * Reads back the effect stored by saveNonOffEffectToPreference. It returns null when nothing
     * is stored or when the stored effectName is not one of breathing, static, spectrum or wave.
     */
    fun getNonOffEffectFromPreference(context: Context): Effect?
    {
        val prefs = context.getSharedPreferences("Chroma Preferences", Context.MODE_PRIVATE)
        val gson = GsonBuilder().create()
        var effectString: String? = prefs.getString("EffectBeforeOff", "")
        if (effectString.isNullOrEmpty()) return null
        if (effectString == null) return null

        var baseEffect: Effect
        // This parse is only used to read effectName; the string is then parsed again as the
        // matching subclass so that its own fields such as rate or direction are filled.
        baseEffect = gson.fromJson<Effect>(effectString, Effect::class.java)

        when (baseEffect.effectName) {
            "breathing" -> {


                var newEffect = gson.fromJson<Breathing>(effectString, Breathing::class.java)
                return newEffect
            }

            "static" ->
            {
                var newEffect = gson.fromJson<StaticEffect>(effectString, StaticEffect::class.java)
                return newEffect
            }

            "spectrum" -> {
                var newEffect = gson.fromJson<Spectrum>(effectString, Spectrum::class.java)
                return newEffect
            }

            "wave" -> {
                var newEffect = gson.fromJson<Wave>(effectString, Wave::class.java)
                return newEffect
            }
            else ->
                return null

        }
    }





}
