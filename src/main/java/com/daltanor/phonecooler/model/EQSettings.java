/*
 * Enumerates equalizer presets for several device families. Each constant carries a string
 * resource, the preset value its family uses, and a band-level array from EqConstants. Saved
 * selections are ordinal arrays made by toIntArray and restored by getByOrdinalArray, so each
 * constant's position in this list is part of the stored format.
 */
package com.daltanor.phonecooler.model;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

public enum EQSettings {

    /**
     * Value is the preset's position within one family and can differ between families for the
     * same label: OPUS_VOCAL is 1 while SAMANTHA_VOCAL is 2.
     */
    OPUS_THX(R.string.eq_thx, 0, EqConstants.THX),
    OPUS_VOCAL(R.string.eq_vocal, 1, EqConstants.VOCAL),
    OPUS_ENHANCED_BASS(R.string.eq_enhanced_bass, 2, EqConstants.BASS),
    OPUS_AMPLIFIED(R.string.eq_amplified, 3, EqConstants.AMPLIFIED),
    OPUS_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    SAMANTHA_THX(R.string.eq_thx, 0, EqConstants.THX),
    SAMANTHA_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    SAMANTHA_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    SAMANTHA_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    SAMANTHA_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    AMELIA_T2_DEFAULT(R.string.eq_default, 0, EqConstants.THX),
    AMELIA_T2_BASS_BOOST(R.string.eq_enhanced_bass, 1, EqConstants.BASS),
    AMELIA_T2_TREBLE_B00ST(R.string.eq_treble_boost, 2, EqConstants.TREBBLE_BOOST),
    AMELIA_T2_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 3, EqConstants.ENHANCED_CLARITY),
    AMELIA_T2_V2_DEFAULT(R.string.eq_default, 0, EqConstants.THX),
    AMELIA_T2_V2_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    AMELIA_T2_V2_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    AMELIA_T2_V2_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    AMELIA_T2_V2_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    /**
     * Custom entries use 0xFF instead of a position and fall back to the THX band array.
     */
    AMELIA_T2_V2_CUSTOM(R.string.custom, 0xFF, EqConstants.THX),
    AMELIA_T1_THX(R.string.eq_thx, 0, EqConstants.THX),
    AMELIA_T1_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    AMELIA_T1_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    AMELIA_T1_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    AMELIA_T1_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    CUSTOM(R.string.custom, 0xFF, EqConstants.THX),
    KITTY_DEFAULT(R.string.eq_default, 0, EqConstants.THX),
    KITTY_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    KITTY_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    KITTY_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    KITTY_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    SAMANTHA_T2_DEFAULT(R.string.eq_default, 0, EqConstants.THX),
    SAMANTHA_T2_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    SAMANTHA_T2_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    SAMANTHA_T2_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    SAMANTHA_T2_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    AMELIA_T3_DEFAULT(R.string.eq_default, 0, EqConstants.THX),
    AMELIA_T3_AMPLIFIED(R.string.eq_amplified, 1, EqConstants.AMPLIFIED),
    AMELIA_T3_VOCAL(R.string.eq_vocal, 2, EqConstants.VOCAL),
    AMELIA_T3_ENHANCED_BASS(R.string.eq_enhanced_bass, 3, EqConstants.BASS),
    AMELIA_T3_ENHANCED_CLARITY(R.string.eq_enhanced_clarity, 4, EqConstants.ENHANCED_CLARITY),
    AMELIA_T3_CUSTOM(R.string.custom, 0xFF, EqConstants.THX),;

    /**
     * presets refers to an EqConstants array, not a copy, so constants that share one array see
     * each other's element changes.
     */
    public int resourceName, value, presets[];

    private EQSettings(int pResourceName, int pValue, int[] pPresets) {
        resourceName = pResourceName;
        value = pValue;
        // Captures the array present when the class initialises, so reassigning an EqConstants
        // field later does not change what a constant already holds.
        presets = pPresets;
    }

    /**
     * Band-level arrays shared by the constants above; THX holds ten zeros and also serves the
     * default and custom entries.
     */
    public static class EqConstants {
        public static int[] BASS = {};
        public static int[] TREBBLE_BOOST = {};
        public static int[] AMPLIFIED = {};
        public static int[] ENHANCED_CLARITY = {};
        public static int[] VOCAL = {};
        public static int[] THX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Null or empty input gives null, and an ordinal outside the declared range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<EQSettings> getByOrdinalArray(int[] pValueArray) {
        if (pValueArray != null && pValueArray.length > 0) {
            List<EQSettings> list = new ArrayList<>();
            for (int i = 0; i < pValueArray.length; i++)
                list.add(EQSettings.values()[pValueArray[i]]);
            return list;
        } else return null;
    }

    /**
     * Writes ordinals, not values, so a custom entry is stored by its position rather than as
     * 0xFF.
     */
    public static int[] toIntArray(List<EQSettings> pList) {
        if (pList != null && !pList.isEmpty()) {
            int[] intArray = new int[pList.size()];
            for (int i = 0; i < pList.size(); i++)
                intArray[i] = pList.get(i).ordinal();
            return intArray;
        } else return null;
    }
}
