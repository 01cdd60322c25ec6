/*
 * Enumerates the on/off timeout choices, each with a display string resource and a 0/1 value.
 * Static helpers convert lists of constants to and from arrays of their ordinals.
 */
package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum TimeoutSettings {
    OFF(R.string.off, 0),
    ON(R.string.on, 1);


    public int resourceName;
    public int value;
    TimeoutSettings(int resourceName, int value) {
        this.resourceName = resourceName;
        this.value = value;
    }

    public String getString(Context context){
        return context.getString(resourceName);
    }

    /**
     * Null or an empty array returns null. Each entry indexes values() directly, so {0,1,1} gives
     * [OFF, ON, ON], and anything outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static List<TimeoutSettings> getByOrdinalArray(int[] ordinals){
        if(ordinals == null ||ordinals.length<=0){
            return null;
        }
        List<TimeoutSettings> list = new ArrayList<>();
        for(int i = 0; i < ordinals.length; i++){
            list.add(TimeoutSettings.values()[ordinals[i]]);
        }
        return list;
    }

    /**
     * A null or empty list yields null, not an empty array. Otherwise each element becomes its
     * ordinal, in the list's order.
     */
    public static int[] toIntArray(List<TimeoutSettings> list){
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
