/*
 * Audio-reactive lighting effect marked with the DYNAMIC generation type, holding a sensitivity
 * value readable through a public getter and labelled "Audio Reactive".
 */
package com.daltanor.phonecooler.model.effects;

public class AudioReactive extends Effect {

    public final static String EFFECT_NAME = "audioreactive";

    AudioReactive(int[] colors) {
        super(colors);
        generationType = GenerationType.DYNAMIC;

        effectName = EFFECT_NAME;
    }

    float sensitivity;
    public float getSensitivity() {
        return sensitivity;
    }

    @Override
    public String toString() {
        return "Audio Reactive";
    }
}
