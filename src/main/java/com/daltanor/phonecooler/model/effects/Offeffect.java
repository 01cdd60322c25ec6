/*
 * An effect with no colors named "offEffect", which the factory stores and reloads; the other two
 * constructors leave the name empty.
 */
package com.daltanor.phonecooler.model.effects;

import android.os.Parcel;

import com.daltanor.phonecooler.R;

public class Offeffect extends Effect {
    Offeffect() {
        super(new int[]{});
        this.effectName = "offEffect";
        effectResourceName = R.string.off;
    }


    Offeffect(int[] color_densities) {
        super(color_densities);
    }

    protected Offeffect(Parcel in) {
        super(in);
    }

}
