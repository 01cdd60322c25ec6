/*
 * Saves a list of RangeBoosterSettings for ObjectBox as comma-separated ordinals and restores the
 * constants on load. Only ordinals 0 (OFF) and 1 (ON) exist, so any other stored number is dropped
 * on read. Because ordinals are stored, swapping the two constants would flip saved settings. An
 * empty string reads as null, and a null or empty list writes as an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.RangeBoosterSettings;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class RangeBoosterSettingsTypeConverter implements PropertyConverter<List<RangeBoosterSettings>,String> {
    @Override
    public List<RangeBoosterSettings> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName()+ "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Blank fields are skipped, so "1,,0" gives [ON, OFF], and "1,7" gives only [ON]
            // because 7 matches no ordinal.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<RangeBoosterSettings> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (RangeBoosterSettings rbs : RangeBoosterSettings.values()) {
                        if (rbs.ordinal() == ia[i]) {
                            list.add(rbs);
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
    public String convertToDatabaseValue(List<RangeBoosterSettings> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // A comma goes before each ordinal and substring(1) removes the first, so [ON, OFF]
        // becomes ",1,0" and then "1,0".
        StringBuffer sb = new StringBuffer();
        for (RangeBoosterSettings val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
