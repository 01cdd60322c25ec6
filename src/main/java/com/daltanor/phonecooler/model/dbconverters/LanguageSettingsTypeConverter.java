/*
 * Saves a list of LanguageSettings for ObjectBox as a comma-separated string of ordinals and
 * restores the constants on load. Because the ordinal is what gets saved, the order of
 * LanguageSettings constants must stay the same or stored languages shift. An empty string loads
 * as null, and a null or empty list stores as an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.LanguageSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingsTypeConverter implements PropertyConverter<List<LanguageSettings>,String> {
    @Override
    public List<LanguageSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Blank fields are skipped, so "5,,2" gives the constants at ordinals 5 and 2. Numbers
            // beyond the last ordinal, or negative numbers, contribute nothing.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<LanguageSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (LanguageSettings ls : LanguageSettings.values()) {
                        if (ls.ordinal() == ia[i]) {
                            list.add(ls);
                        }
                    }
                }
            }
            return list;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(List<LanguageSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // A comma is added before each ordinal and substring(1) drops the first, so ordinals 3 and
        // 0 give ",3,0" and then "3,0".
        StringBuffer sb = new StringBuffer();
        for (LanguageSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
