/*
 * Persists a list of EQSettings for ObjectBox as a comma-separated string of the constants'
 * ordinals and restores it when loading. Stored numbers are ordinals, so inserting or reordering
 * EQSettings constants changes the meaning of saved values. An empty string loads as null, and a
 * null or empty list saves as an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.EQSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class EQTypeConverter implements PropertyConverter<List<EQSettings>,String> {
    @Override
    public List<EQSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty fields such as the middle one in "4,,2" are skipped, giving constants 4 and 2.
            // Numbers with no matching ordinal are dropped without error.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<EQSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (EQSettings eql : EQSettings.values()) {
                        if (eql.ordinal() == ia[i]) {
                            list.add(eql);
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
    public String convertToDatabaseValue(List<EQSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // A comma precedes each ordinal and substring(1) removes the first, so ordinals 2 and 5
        // produce ",2,5" and then "2,5".
        StringBuffer sb = new StringBuffer();
        for (EQSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
