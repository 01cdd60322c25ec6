/*
 * Single-color effect stored under the name "static". getColor reads index 0, which the
 * constructor fills, and the factory writes that color as a bare number.
 */
package com.daltanor.phonecooler.model.effects;

import com.daltanor.phonecooler.R;

public class StaticEffect extends Effect {
    public static final String EFFECT_NAME = "static";

    StaticEffect(int color_density) {
        super(new int[]{color_density});
        this.effectName = EFFECT_NAME;
        this.effectResourceName = R.string.static_effect;

    }

    public int getColor() {
        return colors[0];
    }


    @Override
    public String toString() {
        return "Static";
    }
}
