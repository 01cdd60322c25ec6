/*
 * Persists a list of AutoPauseSettings for ObjectBox as a comma-separated string of ordinals and
 * turns it back into constants on load. Since ordinals are what gets saved, changing the order of
 * AutoPauseSettings constants remaps stored data. Reading an empty string returns null, writing a
 * null or empty list returns an empty string, and any parse failure also makes the read return
 * null.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.AutoPauseSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class AutoPauseTypeConverter implements PropertyConverter<List<AutoPauseSettings>, String>{
    @Override
    public List<AutoPauseSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Blank fields are ignored, so "3,,1" gives constants 3 and 1 in that order. A number
            // that matches no ordinal adds nothing, because the inner loop finds no match.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<AutoPauseSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (AutoPauseSettings as : AutoPauseSettings.values()) {
                        if (as.ordinal() == ia[i]) {
                            list.add(as);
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
    public String convertToDatabaseValue(List<AutoPauseSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // The output starts with a comma before each ordinal and substring(1) removes the leading
        // one: ordinals 0 and 2 give ",0,2", then "0,2".
        StringBuffer sb = new StringBuffer();
        for (AutoPauseSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
