/*
 * Stores a byte array for ObjectBox as Base64 text using android.util.Base64 with DEFAULT flags,
 * and decodes it back on load.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import io.objectbox.converter.PropertyConverter;

public class ByteArrayTypeConverter implements PropertyConverter<byte[],String>{

    @Override
    public byte[] convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Base64.decode throws IllegalArgumentException on malformed text, and the catch below
            // then yields null.
            return Base64.decode(databaseValue, Base64.DEFAULT);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(byte[] entityProperty) {
        // Null and zero-length arrays are both stored as an empty string, and an empty string
        // loads back as null.
        if (entityProperty == null || entityProperty.length == 0){
            return "";
        }

        try {
            // DEFAULT wraps the encoded text into lines ending in a newline, and decode with
            // DEFAULT accepts those breaks.
            return new String(Base64.encode(entityProperty, Base64.DEFAULT));
        }
        catch(Exception e){
            return "";
        }
    }
}
