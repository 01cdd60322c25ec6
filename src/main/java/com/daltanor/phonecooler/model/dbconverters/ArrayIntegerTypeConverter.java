/*
 * Persists an int array for ObjectBox as its values joined by commas and parses it back on load. A
 * null or empty array is stored as an empty string, which loads back as null.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import io.objectbox.converter.PropertyConverter;

public class ArrayIntegerTypeConverter implements PropertyConverter<int[],String> {
    @Override
    public int[] convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName()+ "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Unlike the enum converters, this one does not skip empty fields. "1,,2" reaches
            // Integer.parseInt(""), which throws, and the catch returns null for the whole value.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];

            for (int i = 0; i < asIString.length; i++) {
                ia[i] = Integer.parseInt(asIString[i]);
            }
            return ia;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(int[] entityProperty) {
        if (entityProperty==null || entityProperty.length==0){
            return "";
        }

        // Every value is appended after a comma and the first character is then dropped, so {5,-3}
        // becomes ",5,-3" and then "5,-3".
        StringBuffer sb = new StringBuffer();
        for (int val: entityProperty){
            sb.append(","+val);
        }
        String out = sb.toString();
        if (entityProperty == null || entityProperty.length == 0) {
            return "";
        }
        return out.substring(1);
    }
}
