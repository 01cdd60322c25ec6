/*
 * Enumerates the two range booster choices, each pairing a string resource for display with a 0/1
 * value. getByBoolean maps a flag to the constant whose value matches it. getByOrdinalArray and
 * toIntArray convert between lists of constants and arrays of their ordinals; here OFF is ordinal
 * 0 and ON is ordinal 1, the same as their values.
 */
package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum RangeBoosterSettings {
    OFF(R.string.off,0),
    ON(R.string.on, 1);

    public int resourceName;
    public int value;
    RangeBoosterSettings(int resourceName, int value) {
        this.resourceName = resourceName;
        this.value = value;
    }

    public String getString(Context context){
        return context.getString(resourceName);
    }

    /**
     * Looks for the constant whose value is 1 when on and 0 when off. Both values exist, so with
     * these constants the result is never null.
     */
    public static RangeBoosterSettings getByBoolean(boolean on){
        for(RangeBoosterSettings rbs:RangeBoosterSettings.values()){
            if(rbs.value == (on? 1:0)){
                return rbs;
            }
        }
        return null;
    }

    /**
     * Null or empty input gives null, not an empty list. Each ordinal indexes values(), so {1,0}
     * gives [ON, OFF], and an ordinal outside 0..1 throws.
     */
    public static List<RangeBoosterSettings> getByOrdinalArray(int[] ordinals){
        if(ordinals == null ||ordinals.length<=0){
            return null;
        }
        List<RangeBoosterSettings> list = new ArrayList<>();
        for(int i = 0; i < ordinals.length; i++){
            list.add(RangeBoosterSettings.values()[ordinals[i]]);
        }
        return list;
    }

    /**
     * Reverses getByOrdinalArray: a null or empty list gives null, and [OFF, ON] gives {0,1}; a
     * null element throws.
     */
    public static int[] toIntArray(List<RangeBoosterSettings> list){
        if(list == null || list.isEmpty()){
            return null;
        }
        int[] ra = new int[list.size()];
        for(int i = 0; i < list.size(); i++){
            ra[i] = list.get(i).ordinal();
        }
        return ra;
    }
}
