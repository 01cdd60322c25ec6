/*
 * Enumerates fan speed options for two device families, pairing a string resource with the speed
 * value used for each, and converts lists to and from ordinal arrays.
 */
package com.daltanor.phonecooler.model;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum FanSpeedSettings {
    /**
     * Declaration order differs from value order: HIGH has ordinal 1 but value 2, LOW has ordinal
     * 2 but value 1, and OFF and PENNY_AUTO share value 0.
     */
    OFF(R.string.off, 0), HIGH(R.string.high, 2), LOW(R.string.low, 1), PENNY_AUTO(R.string.auto, 0), PENNY_LOW(R.string.standard, 1), PENNY_HIGH(R.string.high, 2);

    public int resourceName, value;

    private FanSpeedSettings(int pResourceName, int pValue) {
        resourceName = pResourceName;
        value = pValue;
    }

    public static List<FanSpeedSettings> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<FanSpeedSettings> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(FanSpeedSettings.values()[pValueArray[i]]);
            return list;
        } else return null;
    }

    public static int[] toIntArray(List<FanSpeedSettings> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
