/*
 * Saves a list of MicSettings for ObjectBox as a comma-separated string of ordinals and reads it
 * back into constants. Persisted values are ordinals, so reordering MicSettings constants or
 * inserting new ones changes how existing rows decode. A null or empty list saves as an empty
 * string, and an empty string reads back as null.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.MicSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class MicTypeConverter implements PropertyConverter<List<MicSettings>,String> {
    @Override
    public List<MicSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty entries are skipped, so "1,,2" restores ordinals 1 and 2. An integer that
            // matches no ordinal is dropped without any error.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<MicSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (MicSettings ms : MicSettings.values()) {
                        if (ms.ordinal() == ia[i]) {
                            list.add(ms);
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
    public String convertToDatabaseValue(List<MicSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // Ordinals are each preceded by a comma and substring(1) removes the first comma, so
        // ordinals 2 and 1 become ",2,1" and then "2,1".
        StringBuffer sb = new StringBuffer();
        for (MicSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
