/*
 * Persists a list of Features for ObjectBox as comma-separated ordinals and maps them back to
 * constants on load. Because ordinals are stored, the declaration order of Features must stay
 * fixed for saved data to decode the same way. An empty string reads as null, and a null or empty
 * list writes as an empty string.
 */
package com.daltanor.phonecooler.model.dbconverters;

import android.text.TextUtils;
import android.util.Log;

import com.daltanor.phonecooler.model.Features;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class FeatureTypeConverter implements PropertyConverter<List<Features>,String> {
    @Override
    public List<Features> convertToEntityProperty(String databaseValue) {
        Log.e("dana", getClass().getName() + "converting:" + databaseValue);
        try {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }

            // Empty pieces are skipped, so "0,,3" gives Features ordinals 0 and 3. A number that
            // is no ordinal adds no element and raises no error.
            final String[] asIString = databaseValue.split(",");
            final int[] ia = new int[asIString.length];
            List<Features> list = new ArrayList<>();
            for (int i = 0; i < asIString.length; i++) {
                if (!TextUtils.isEmpty(asIString[i])) {
                    ia[i] = Integer.parseInt(asIString[i]);
                    for (Features f : Features.values()) {
                        if (f.ordinal() == ia[i]) {
                            list.add(f);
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
    public String convertToDatabaseValue(List<Features> entityProperty) {
        if (entityProperty == null || entityProperty.size()<=0){
            return "";
        }

        // The leading comma added before the first ordinal is removed by substring(1); ordinals 1
        // and 4 give ",1,4", then "1,4".
        StringBuffer sb = new StringBuffer();
        for (Features val: entityProperty){
            sb.append(","+val.ordinal());
        }
        String out = sb.toString();
        return out.substring(1);
    }
}
