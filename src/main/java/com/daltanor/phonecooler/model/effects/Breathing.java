/*
 * Breathing effect with a rate that starts at 200 and counts toward equality: two Breathing
 * effects are equal only when the inherited comparison passes and their rates match.
 */
package com.daltanor.phonecooler.model.effects;

import com.daltanor.phonecooler.R;

public class Breathing extends Effect {
    public static final String EFFECT_NAME = "breathing";

    Breathing(int[] colors) {
        super(colors);
        effectName = EFFECT_NAME;
        effectResourceName = R.string.effect_breathing;
        rate = 200;
    }

    public int rate;

    @Override
    public boolean equals(Object otherObject) {
        if(!super.equals(otherObject))
            return false;

        if(!(otherObject instanceof Breathing))
            return false;

        return rate == ((Breathing)otherObject).rate;
    }

    @Override
    public String toString() {
        return "Breathing";
    }
}
