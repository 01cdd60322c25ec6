/*
 * Stores a TouchFunction for ObjectBox as the comma-separated ints from its toIntegerArray, and
 * rebuilds it on load by passing the parsed ints to TouchFunction.createByInt. Any failure while
 * reading yields null, and any failure while writing yields an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.TouchFunction;

import io.objectbox.converter.PropertyConverter;

public class TouchFunctionTypeConverter implements PropertyConverter<TouchFunction,String> {
    @Override
    public TouchFunction convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);

        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty fields are not skipped here: "1,,2" reaches parseInt(""), which throws, so the
            // catch returns null for the whole value.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];

            for (int i = 0; i < asIString.length; i++) {
                ia[i] = Integer.parseInt(asIString[i]);
            }

            // The parsed array goes to createByInt unchanged, in the same order in which
            // toIntegerArray produced it.
            return TouchFunction.createByInt(ia);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(TouchFunction entityProperty) {
        // The whole body is inside the try, so a null entityProperty, or a null array from
        // toIntegerArray, throws NullPointerException, which the catch turns into an empty string.
        try {
            StringBuffer sb = new StringBuffer();
            int[] ra = entityProperty.toIntegerArray();
            for (int val : ra) {
                sb.append("," + val);
            }
            String out = sb.toString();
            // An empty array leaves out as "", and substring(1) on it would throw, so an empty
            // string is returned first.
            if (ra == null || ra.length == 0) {
                return "";
            }
            return out.substring(1);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
