/*
 * Enumerates noise-cancelling modes for three device families. Each constant pairs a string
 * resource id with the value its family uses for that mode. Lists of settings are saved as ordinal
 * arrays by toIntArray and rebuilt by getByOrdinalArray, so both depend on declaration order.
 */
package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum AncSettings {
    /**
     * Ordinal and value are not interchangeable: OPUS_ANC_OFF has ordinal 3 but value 0, and
     * SAMANTHA_ANC_AMBIENT has ordinal 7 but value 2.
     */
    AMELIA_ANC_0FF(R.string.off, 0),
    AMELIA_ANC_0N(R.string.on, 1),
    AMELIA_ANC_AMBIENT(R.string.ANC_MODE_AMBIENT, 2),
    OPUS_ANC_OFF(R.string.off, 0),
    OPUS_ANC_ON(R.string.on, 1),
    SAMANTHA_ANC_OFF(R.string.off, 0),
    SAMANTHA_ANC_ON(R.string.on, 1),
    SAMANTHA_ANC_AMBIENT(R.string.ANC_MODE_AMBIENT, 2);

    public int resourceName, value;

    private AncSettings(int pResourceName, int pValue) {
        resourceName = pResourceName;
        value = pValue;
    }

    public String getString(Context pContext) {
        return pContext.getString(resourceName);
    }

    /**
     * Null or empty input gives null, and an entry outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<AncSettings> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<AncSettings> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(AncSettings.values()[pValueArray[i]]);
            return list;
        } else return null;
    }

    public static int[] toIntArray(List<AncSettings> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
