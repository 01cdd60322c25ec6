/*
 * Saves a list of TimeoutSettings for ObjectBox as comma-separated ordinals and restores them on
 * load. The only ordinals are 0 (OFF) and 1 (ON), so other stored numbers are ignored on read.
 * Because ordinals are stored, swapping the two constants would invert saved values. An empty
 * string reads as null, and a null or empty list writes as an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.TimeoutSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class TimeoutTypeConverter implements PropertyConverter<List<TimeoutSettings>, String>{
    @Override
    public List<TimeoutSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty fields are skipped, so "0,,1" gives [OFF, ON], while "2" gives an empty list
            // because no constant has ordinal 2.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<TimeoutSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (TimeoutSettings ts : TimeoutSettings.values()) {
                        if (ts.ordinal() == ia[i]) {
                            list.add(ts);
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
    public String convertToDatabaseValue(List<TimeoutSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // Each ordinal is written after a comma and substring(1) removes the first, so [OFF, ON]
        // becomes ",0,1" and then "0,1".
        StringBuffer sb = new StringBuffer();
        for (TimeoutSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
