package com.daltanor.phonecooler.model;

import com.daltanor.phonecooler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice prompt language. value is the device's language byte (BluetoothDevice.languageValue) and
 * languageCode names the prompt set in a firmware package. A Parcel stores these lists by value,
 * the database by ordinal.
 */
public enum LanguageSettings {
    ENGLISH(R.string.language_english, 0, "en");

    public int resourceName;
    public int value;
    public String languageCode;
    LanguageSettings(int resourceName, int value, String languageCode) {
        this.resourceName = resourceName;
        this.value = value;
        this.languageCode = languageCode;
    }

    /**
     * The constant with this value, or null if there is none.
     */
    public static LanguageSettings getByIntValue(int value){
        for(LanguageSettings ls : LanguageSettings.values()){
            if(ls.value == value){
                return ls;
            }
        }
        return null;
    }

    /**
     * Null or empty input gives null; values with no constant are dropped.
     */
    public static List<LanguageSettings> getByValueArray(int[] values){
        if(values == null || values.length <= 0){
            return null;
        }
        List<LanguageSettings> list = new ArrayList<>();
        for(int v : values){
            LanguageSettings ls = getByIntValue(v);
            if(ls != null){
                list.add(ls);
            }
        }
        return list;
    }

    /**
     * Inverse of getByValueArray: writes each constant's value. A null or empty list gives null.
     */
    public static int[] toIntArray(List<LanguageSettings> list){
        if(list == null || list.isEmpty()){
            return null;
        }
        int[] ra = new int[list.size()];
        for(int i = 0; i < list.size(); i++){
            ra[i] = list.get(i).value;
        }
        return ra;
    }
}
