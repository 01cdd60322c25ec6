/*
 * Persists a list of AncSettings for ObjectBox as a comma-separated string of the constants'
 * ordinals, and rebuilds the list on load. Because ordinals are stored, reordering AncSettings
 * constants or inserting new ones changes what saved rows decode to. A null or empty list is
 * written as an empty string, and an empty string is read back as null rather than as an empty
 * list.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.AncSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class ANCTypeConverter implements PropertyConverter<List<AncSettings>,String> {
    @Override
    public List<AncSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty fields are skipped, so "2,,0" yields constants 2 and 0. A number that matches
            // no ordinal is dropped silently instead of failing.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<AncSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (AncSettings as : AncSettings.values()) {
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
    public String convertToDatabaseValue(List<AncSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // Each ordinal gets a leading comma and substring(1) removes the first one, so ordinals 1
        // and 3 become ",1,3" and then "1,3".
        StringBuffer sb = new StringBuffer();
        for (AncSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
