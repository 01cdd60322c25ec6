/*
 * Enumerates lighting effects for a drawer list and for a separate result set. Each constant has a
 * string resource, an icon resource, the value that identifies the effect, and a flag marking the
 * default choice. Lists are saved as ordinal arrays and restored by position, so inserting or
 * reordering constants changes what saved arrays mean.
 */
package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum ChromaSettings {
    // chroma drawer
    CHROMA_NOT_INSTALLED(R.string.not_installed, 0, -1, false),
    CHROMA_OFF(R.string.off, 0, 0, false),
    CHROMA_SPECTRUM(R.string.spectrum, 0, 1, false),
    CHROMA_BREATHING(R.string.breathing, 0, 2, false),
    CHROMA_STATIC(R.string.static_effect, 0, 3, true),
    CHROMA_AUDIO_REACTIVE(R.string.audio_meter, 0, 4, false),
    /**
     * Uses 0xFF rather than a place in the 0 to 5 sequence, just as CHROMA_NOT_INSTALLED uses -1.
     */
    CHROMA_ON(R.string.on, 0, 0xFF, false),
    CHROMA_STREAM(R.string.chroma_stream, 0, 5, false),
    // T3 result
    T3_CHROMA_OFF(R.string.off, R.drawable.ic_small_ths, 0, false),
    T3_CHROMA_STATIC(R.string.static_effect, R.drawable.ic_static_effect, 3, true),
    T3_CHROMA_BREATHING(R.string.breathing, R.drawable.ic_breathing_effect, 2, false);

    public int resourceName, value, resourceIcon;
    public boolean isDeFault;

    /**
     * Arguments come in the order name, icon, value, default, which differs from the field order;
     * drawer constants pass 0 as the icon, so CHROMA_STATIC gets icon 0, value 3 and the default
     * flag.
     */
    private ChromaSettings(int pResourceName, int pResourceIcon, int pValue, boolean isDefault) {
        resourceName = pResourceName;
        value = pValue;
        resourceIcon = pResourceIcon;
        this.isDeFault = isDefault;
    }

    public String getString(Context pContext) {
        return pContext.getString(resourceName);
    }

    public static List<ChromaSettings> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<ChromaSettings> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(ChromaSettings.values()[pValueArray[i]]);
            return list;
        } else return null;
    }

    // converts the list to an array of ordinals
    public static int[] toIntArray(List<ChromaSettings> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
