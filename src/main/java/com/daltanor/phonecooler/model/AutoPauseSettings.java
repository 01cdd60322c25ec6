/*
 * Enumerates the two auto-pause states, each with a string resource id and the 0 or 1 value the
 * device uses, and converts between constants, booleans and ordinal arrays.
 */
package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum AutoPauseSettings {
    ON(R.string.on, 1),
    OFF(R.string.off, 0);

    public int resourceName, value;

    private AutoPauseSettings(int pResourceName, int pValue) {
        resourceName = pResourceName;
        value = pValue;
    }

    public String getString(Context pContext) {
        return pContext.getString(resourceName);
    }

    /**
     * Null or empty input gives null; entries are ordinals, 0 for ON and 1 for OFF, which is the
     * reverse of their values.
     */
    public static List<AutoPauseSettings> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<AutoPauseSettings> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(AutoPauseSettings.values()[pValueArray[i]]);
            return list;
        } else return null;
    }

    /**
     * Maps true to value 1 (ON) and false to value 0 (OFF); since both values are declared, the
     * null return is not reached.
     */
    public static AutoPauseSettings getByBoolean(boolean pAutoPauseValue) {
        for (AutoPauseSettings apSetting : values()) {
            if (apSetting.value == ((pAutoPauseValue) ? 1 : 0))
                return apSetting;
        }
        return null;
    }

    public static int[] toIntArray(List<AutoPauseSettings> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
