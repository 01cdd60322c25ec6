/*
 * Audio-reactive effect marked FIRMWARE rather than DYNAMIC; it extends Effect directly, not
 * AudioReactive, so it declares its own sensitivity field and getter.
 */
package com.daltanor.phonecooler.model.effects;

public class AudioReactiveFirmware extends Effect {
    public final static String EFFECT_NAME = "audioreactivefirmware";

    AudioReactiveFirmware(int[] colors) {
        super(colors);

        generationType = GenerationType.FIRMWARE;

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
