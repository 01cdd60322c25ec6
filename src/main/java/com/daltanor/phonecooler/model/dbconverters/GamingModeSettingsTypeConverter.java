/*
 * Saves a list of GamingModeSettings for ObjectBox as a comma-separated string of ordinals and
 * restores the list from that string. Saved numbers are ordinals, so moving or inserting
 * GamingModeSettings constants remaps what existing records decode to. A null or empty list
 * becomes an empty string, and an empty string loads back as null rather than as an empty list.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.GamingModeSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class GamingModeSettingsTypeConverter implements PropertyConverter<List<GamingModeSettings>,String> {
    @Override
    public List<GamingModeSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty fields are skipped, so "1,,0" restores ordinals 1 and 0 in that order. An
            // integer with no matching ordinal is quietly left out.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<GamingModeSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (GamingModeSettings gms : GamingModeSettings.values()) {
                        if (gms.ordinal() == ia[i]) {
                            list.add(gms);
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
    public String convertToDatabaseValue(List<GamingModeSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // Each ordinal is written after a comma and substring(1) trims the first, turning ordinals
        // 0 and 1 into ",0,1" and then "0,1".
        StringBuffer sb = new StringBuffer();
        for (GamingModeSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
