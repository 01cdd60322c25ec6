package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gaming (low latency) mode: value 1 is on. Lists are saved by ordinal (Parcel and database), so the constant order must stay fixed.
 */
public enum GamingModeSettings {
    OFF(R.string.off, 0),
    ON(R.string.on, 1);

    public int resourceName;
    public int value;
    GamingModeSettings(int resourceName, int value) {
        this.resourceName = resourceName;
        this.value = value;
    }

    public String getString(Context context){
        return context.getString(resourceName);
    }

    /**
     * Null or empty input gives null.
     */
    public static List<GamingModeSettings> getByOrdinalArray(int[] ordinals){
        if(ordinals == null || ordinals.length <= 0){
            return null;
        }
        List<GamingModeSettings> list = new ArrayList<>();
        for(int i = 0; i < ordinals.length; i++){
            list.add(GamingModeSettings.values()[ordinals[i]]);
        }
        return list;
    }

    /**
     * Inverse of getByOrdinalArray. A null or empty list gives null.
     */
    public static int[] toIntArray(List<GamingModeSettings> list){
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
