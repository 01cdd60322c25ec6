/*
 * Base model for a lighting effect. It holds an array of color ints with matching 0–255
 * intensities, a name that drives equality and storage, and a firmware-or-dynamic generation type.
 * Subclasses set the name, type and resource id in their constructors. EffectFactory reads these
 * fields to write the JSON form and to rebuild effects from it.
 */
package com.daltanor.phonecooler.model.effects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Effect implements Parcelable, Serializable {
    /**
     * Parcel round trips go through the protected constructor, so only the colors array survives;
     * name, intensities and type come back as their field defaults.
     */
    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
    public int zoneIndex = 0;
    public int[] colors;
    /**
     * Defaults to one full-strength entry, so the first color is unscaled; colors past the end of
     * this array also fall back to 255 in getAdjustedColors.
     */
    public int[] intensities = {255};
    public String profileName;
    protected String effectName = "";
    public int effectResourceName = -1;
    protected GenerationType generationType = GenerationType.FIRMWARE;


    protected Effect(Parcel in) {
        colors = in.createIntArray();
    }

    Effect(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(colors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two effects match when all of these agree: the names, ignoring case; the generation types;
     * and the colors and intensities, which must both be null or be equal element by element.
     * Zone, profile name and resource id are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        else if (!(obj instanceof Effect)) {
            return false;
        }

        Effect objEffect = (Effect) obj;

        if (!this.effectName.equalsIgnoreCase(objEffect.effectName)) {
            return false;
        }

        if (this.generationType != objEffect.generationType) return false;

        if (this.colors == null && objEffect.colors != null) return false;

        if (this.colors != null && objEffect.colors == null) return false;

        if (this.intensities == null && objEffect.intensities != null) return false;

        if (this.intensities != null && objEffect.intensities == null) return false;

        if (this.intensities != null && objEffect.intensities != null) {
            if (this.intensities.length != objEffect.intensities.length) return false;
            try {
                for (int i = 0; i < this.intensities.length; i++) {
                    if (this.intensities[i] != objEffect.intensities[i])
                        return false;

                }
            } catch (Exception e ) {
                return false;
            }
        }

        if (this.colors != null && objEffect.colors != null) {
            if (this.colors.length != objEffect.colors.length) return false;

            try {
                for (int i = 0; i < this.colors.length; i++) {
                    if (this.colors[i] != objEffect.colors[i]) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    public String getEffectName() {
        return effectName;
    }

    public GenerationType getGenerationType() {
        return generationType;
    }

    public int[] getColors(){
        return colors;
    }

    /**
     * Each color takes intensities[i], or 255 when that array is null or too short. It is then
     * passed to the interpolation with the fraction intensity/255; an intensity of 128, for
     * example, gives about 0.502. If colors is null, the failure is caught and {0} is returned.
     */
    public int[] getAdjustedColors() {
        try {
            int[] result = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                int intensity = 255;
                try {
                    intensity = intensities[i];
                }

                catch (Exception e) {}

                result[i] = ColorUtils2Kt.interpolateColorLinear(0, colors[i], intensity / 255f);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new int[] {0};
    }


    public enum GenerationType {
        FIRMWARE,
        DYNAMIC
    }

}
