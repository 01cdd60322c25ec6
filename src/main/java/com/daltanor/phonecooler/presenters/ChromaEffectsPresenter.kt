/*
 * Turns ChromaKitMode selections from ChromaEffectView into Effect objects and sends them, with a
 * brightness taken from the mode's properties, to the active device through RazerDeviceManager.
 * Requests arrive through sendForDeviceUpdate, which stores only the newest mode and zone in
 * shared volatile fields. It then reposts applyThisEffectRunnable on delayedHandler, so bursts of
 * requests collapse into one apply at most every UPDATE_FREQUENCY ms. applyEffectsFromData picks a
 * factory call by modeId, turns the SPEED property into a rate and stamps the zone before sending.
 * updateChroma runs from onInit, and fromOnCreate keeps the first onResume from running it a
 * second time.
 */
package com.daltanor.phonecooler.presenters

import android.content.Intent
import android.util.Log
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.properties.ChromaProperty
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.phonecooler.manager.RazerDeviceManager
import com.daltanor.phonecooler.model.effects.Breathing
import com.daltanor.phonecooler.model.effects.Effect
import com.daltanor.phonecooler.model.effects.EffectFactory
import com.daltanor.phonecooler.model.effects.EffectType
import com.daltanor.phonecooler.model.effects.Spectrum
import com.daltanor.phonecooler.model.effects.Starlight
import com.daltanor.phonecooler.model.effects.Wave
import com.daltanor.phonecooler.model.effects.WaveDynamic
import com.daltanor.phonecooler.ui.dashboard.ChromaEffectView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class ChromaEffectsPresenter(view: ChromaEffectView) : BasePresenter<ChromaEffectView>(view) {
    /**
     * Newest mode waiting to be applied; each sendForDeviceUpdate overwrites it, so modes that
     * arrive before the runnable fires are never sent. Volatile so the runnable sees the caller's
     * latest write.
     */
    @Volatile
    var lastEffectToApply: ChromaKitMode? = null

    /**
     * Zone index paired with lastEffectToApply and replaced together with it; the runnable passes
     * it on as the effect's zoneIndex.
     */
    @Volatile
    var lastZoneIndex = 0

    var firstSet = true

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        updateChroma(true)
    }

    /**
     * True until the first onResume, which skips updateChroma because onInit has just called it;
     * later resumes call updateChroma(false).
     */
    @Volatile
    var fromOnCreate: Boolean = true


    var lastBrightness = 255

    /**
     * Wall-clock millis of the last apply, set by the runnable; starting at 0 makes the first
     * request post at once.
     */
    var lastUpdate: Long = 0

    val UPDATE_FREQUENCY = 50L

    /**
     * Reads the pending fields when it runs, not when it is posted, so a delayed run applies
     * whatever arrived last.
     */
    var applyThisEffectRunnable: Runnable = Runnable {
        lastEffectToApply?.also {
            applyEffectsFromData(it, lastZoneIndex)
            lastUpdate = System.currentTimeMillis()
        }
    }

    // Throttles device updates: only the latest pending effect is applied, at most once per UPDATE_FREQUENCY ms
    fun sendForDeviceUpdate(selectedChromaKitData: ChromaKitMode, zoneIdIndex: Int) {
        lastEffectToApply = selectedChromaKitData
        lastZoneIndex = zoneIdIndex

        // Dropping any queued run keeps at most one pending; otherwise the same effect could be
        // applied twice in a burst.
        delayedHandler.removeCallbacks(applyThisEffectRunnable)

        // Example: lastUpdate 1000, now 1030, elapsed 30 is not over 50, so the delay is 20 and
        // the run lands near 1050; at now 1060 it posts immediately.
        if (System.currentTimeMillis() - lastUpdate > UPDATE_FREQUENCY) {
            delayedHandler.post(applyThisEffectRunnable)
        } else {
            val delay = UPDATE_FREQUENCY - (System.currentTimeMillis() - lastUpdate)
            delayedHandler.postDelayed(applyThisEffectRunnable, delay)

        }

    }


    fun setOnOffChroma(on: Boolean, profileId: Int) {
        GlobalScope.launch(Dispatchers.Default) {
        }
    }

    /**
     * Must be given a mode with a BRIGHTNESS property, since firstOrNull with !! throws
     * NullPointerException when it is absent; the brightness travels to the device beside the
     * effect rather than inside it.
     */
    fun applyEffectsFromData(selectedChromaKitData: ChromaKitMode, profileIndex: Int) {
        Log.e("Phone Cooler Chroma", "applying effect ")

        var effect: Effect? = null
        var brightness: Int = selectedChromaKitData.modeProperties.firstOrNull { it -> it.id == ChromaProperty.BRIGHTNESS }!!.value
        var rate = 255.0f

        // Speed is inverted into rate: 0 gives 255, 102 gives 255*(1-0.4)=153, 255 gives 0, above
        // 255 gives 255. A missing SPEED makes first throw, which is caught, and rate stays 255.
        try {
            val speed = selectedChromaKitData.modeProperties.first { it -> it.id == ChromaProperty.SPEED }.value
            if (speed <= 255) {
                rate = 255 * (1.0f - speed / 255.0f)
                println()
            } else {
                rate = 255.0f
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // An id matching no branch leaves effect null, so nothing is sent.
        when (selectedChromaKitData.modeId) {
            EffectType.OFF.id -> {
                effect = EffectFactory.createOffEffect()
                println("")
            }
            EffectType.Breathing.id -> {
                // Without user colors the factory gets empty arrays; with the second color muted
                // only the first color and intensity are used. The try blocks swallow an
                // intensities list that is too short or fails to convert, leaving what the factory
                // set.
                effect = if (selectedChromaKitData.isUserColorModeActivated) {
                    if (selectedChromaKitData.isSecondColorIsMuted) {
                        EffectFactory.createBreathing(intArrayOf(selectedChromaKitData.colors[0]))
                                    .apply {
                                        try {
                                            intensities = intArrayOf(selectedChromaKitData.intensities[0])
                                        } catch (ex: Exception) {

                                        }
                        }
                    } else {
                        EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray())
                                    .apply {
                                        try {
                                            intensities = selectedChromaKitData.intensities.toIntArray()
                                        } catch (ex: Exception) {

                                        }
                        }
                    }
                } else {
                    EffectFactory.createBreathing(IntArray(0)).apply {
                        try {
                            intensities = IntArray(0)
                        } catch (ex: Exception) {

                        }

                    }
                }
            }
            // Unlike Breathing, this ignores both user-color flags and always passes every color
            // and intensity.
            EffectType.Breathing2.id -> {
                effect = EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray()).apply {
                    try {
                        intensities = selectedChromaKitData.intensities.toIntArray()
                    } catch (ex: Exception) {

                    }
                }
            }
            EffectType.Starlight.id -> {
                effect = if (selectedChromaKitData.isUserColorModeActivated) {
                    if (selectedChromaKitData.isSecondColorIsMuted) {

                        EffectFactory.createStartLight(selectedChromaKitData.colors[0])
                                .apply {
                                    try {
                                        intensities = intArrayOf(selectedChromaKitData.intensities[0])
                                    } catch (ex: Exception) {

                                    }
                        }
                    } else {

                        EffectFactory.createStartLight(selectedChromaKitData.colors.toIntArray())
                                    .apply {
                                        try {
                                            intensities = selectedChromaKitData.intensities.toIntArray()
                                        } catch (ex: Exception) {

                                        }
                        }
                    }

                } else {
                    EffectFactory.createStartLight(IntArray(0)).apply {
                        try {
                            intensities = IntArray(0)
                        } catch (ex: Exception) {
                        }
                    }
                }
                // Rate here is recomputed from SPEED and truncated, e.g. speed 51 gives 204. Any
                // failure, including a missing property or the cast, leaves the factory's rate.
                try {
                    val speedDeci = selectedChromaKitData.modeProperties
                            .first { it -> it.id == ChromaProperty.SPEED }.value
                    val speedInt = (255 * (1.0f - speedDeci / 255.0f)).toInt()
                    (effect as Starlight).rate = speedInt
                } catch (ex: Exception) {

                }
            }
            // Picks colors exactly as the Breathing branch does, then sets the shared rate on the
            // result cast to Breathing.
            EffectType.BreathingWithFirmare.id -> {
                effect = if (selectedChromaKitData.isUserColorModeActivated) {
                    Log.e("RazerBleAdapter", "breathing is secondcolormuted: ${selectedChromaKitData.isSecondColorIsMuted}")
                    if (selectedChromaKitData.isSecondColorIsMuted) {
                        EffectFactory.createBreathing(intArrayOf(selectedChromaKitData.colors[0]))
                                .apply {
                                    try {
                                        intensities = intArrayOf(selectedChromaKitData.intensities[0])
                                    } catch (ex: Exception) {

                                    }
                                }
                    } else {
                        EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray())
                                .apply {
                                    try {
                                        intensities = selectedChromaKitData.intensities.toIntArray()
                                    } catch (ex: Exception) {

                                    }
                                }
                    }
                } else {
                    EffectFactory.createBreathing(IntArray(0)).apply {
                        try {
                            intensities = IntArray(0)
                        } catch (ex: Exception) {

                        }
                    }
                }
                (effect as Breathing).rate = abs(rate.toInt())
            }
            // Uses every color and the speed-derived rate, e.g. speed 102 gives rate 153.
            EffectType.Spectrum.id -> {
                effect = EffectFactory.createSpectrum(selectedChromaKitData.colors.toIntArray())
                (effect as Spectrum).rate = abs(rate.toInt())
            }
            EffectType.Static.id -> {
                // Throws if the mode has no colors, since index 0 is read directly.
                effect = EffectFactory.createStaticEffect(selectedChromaKitData.colors[0])
            }
            // DIRECTION_LEFT equal to 2 means LeftToRight, and any other value means RightToLeft.
            // A missing property is caught and keeps the LeftToRight default.
            EffectType.WaveFirmware.id -> {
                var direction: Wave.Direction = Wave.Direction.LeftToRight
                try {
                    val directionLeftValue = selectedChromaKitData.modeProperties
                            .first { it.id == ChromaProperty.DIRECTION_LEFT }.value
                    direction = if (directionLeftValue == 2) {
                        Wave.Direction.LeftToRight
                    } else {
                        Wave.Direction.RightToLeft
                    }
                    println("")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


                effect = EffectFactory.createWaveStatic(selectedChromaKitData.colors.toIntArray(), direction, abs(rate.toInt()))
                println("")
            }
            EffectType.WaveDynamic.id -> {
                // Direction is fixed to RightToLeft and no rate is passed, so speed has no effect
                // here.
                effect = EffectFactory.createWaveDynamic(selectedChromaKitData.colors.toIntArray(), WaveDynamic.Direction.RightToLeft)
            }
            EffectType.AudioReactiveBars.id -> {
                // Both software audio modes get a fixed factor of 1.0f; AudioReactive keeps only
                // the first color.
                effect = EffectFactory.createAudioReactiveBars(selectedChromaKitData.colors.toIntArray(), 1.0f)
            }
            EffectType.AudioReactive.id -> {
                effect = EffectFactory.createAudioReactive(intArrayOf(selectedChromaKitData.colors[0]), 1.0f)
            }
            EffectType.AudioReactiveFirmware.id -> {
                // Only this firmware variant honours isUserColorModeActivated; variants 2 to 7
                // below always pass all colors.
                effect = if (selectedChromaKitData.isUserColorModeActivated) {
                    EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
                } else {
                    EffectFactory.createAudioReactiveFirmware(IntArray(0))
                }
            }
            EffectType.AudioReactiveFirmware2.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
            EffectType.AudioReactiveFirmware3.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
            EffectType.AudioReactiveFirmware4.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
            EffectType.AudioReactiveFirmware5.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
            EffectType.AudioReactiveFirmware6.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
            EffectType.AudioReactiveFirmware7.id -> {
                effect = EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            }
        }

        effect?.apply {
            // profileIndex is the zone index queued by sendForDeviceUpdate, so the effect is sent
            // to that zone.
            zoneIndex = profileIndex
            RazerDeviceManager.getInstance().sendEffectToActiveDevice(this, brightness)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!fromOnCreate) {
            updateChroma(false)

        }
        fromOnCreate = false
    }

    /**
     * Called with true from onInit and with false from later resumes.
     */
    fun updateChroma(isUpdate: Boolean) {
    }
}
