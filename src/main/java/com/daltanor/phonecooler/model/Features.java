/*
 * Enumerates the app features a device can offer, identified only by position, and converts
 * feature lists to and from ordinal arrays. Because saved arrays hold ordinals, adding a feature
 * anywhere but the end shifts every later one.
 */
package com.daltanor.phonecooler.model;

import java.util.ArrayList;
import java.util.List;

public enum Features {
    FAN_SPEED,
    EQ_THX_SETTINGS,
    EQ_SETTINGS,
    ANC_SETTINGS,
    QUICK_SETTINGS,
    AUTO_PAUSE_SETTINGS,
    GAMING_MODE,
    LIGHTING_SETTINGS,
    TOUCH_MAPPING,
    TIMEOUT_SETTINGS,
    RANGE_BOOSTER,
    LANGUAGE_CHANGE,
    FIRMWARE_UPDATE,
    MIC_SETTINGS,
    FIT_TEST,
    TUTORIAL,
    EQ_MIC_SETTINGS,
    SMART_LINK,
    CHROMA_SETTINGS,
    CHROMA_INTERNAL_1,
    CHROMA_INTERNAL_2,
    CHROMA_INTERNAL_3,
    CHROMA_INTERNAL_4,
    BUY_FILTERS;

    /**
     * Indexes values() directly, so only 0 to 23 are valid and any other ordinal throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Features getValueByOrdinal(int pI) {
        return values()[pI];
    }

    public static List<Features> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<Features> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(Features.getValueByOrdinal(pValueArray[i]));
            return list;
        } else return null;
    }

    /**
     * A null or empty list gives null, not an empty array.
     */
    public static int[] toIntArray(List<Features> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
