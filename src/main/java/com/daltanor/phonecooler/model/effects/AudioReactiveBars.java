/*
 * Bar variant of the audio-reactive effect that inherits its sensitivity but sets its own effect
 * name and display label.
 */
package com.daltanor.phonecooler.model.effects;

public class AudioReactiveBars extends AudioReactive {
    public final static String EFFECT_NAME = "audioreactivebars";

    AudioReactiveBars(int[] colors) {
        super(colors);

        generationType = GenerationType.DYNAMIC;

        effectName = EFFECT_NAME;
    }

    @Override
    public String toString() {
        return "Audio Reactive bars";
    }
}
