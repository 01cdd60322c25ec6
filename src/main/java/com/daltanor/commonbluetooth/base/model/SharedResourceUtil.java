package com.daltanor.commonbluetooth.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The devices shared on this phone, kept in SharedPreferences: address -> "type:model".
 */
public class SharedResourceUtil {
    private static final String PREFS = "commonbluetooth_shared_devices";

    public static class SharedResource {
        public String address;
        public byte type;
        public byte model;
    }

    public static List<SharedResource> getList(Context context) {
        List<SharedResource> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            String[] typeModel = String.valueOf(entry.getValue()).split(":");
            SharedResource resource = new SharedResource();
            resource.address = entry.getKey();
            resource.type = Byte.parseByte(typeModel[0]);
            resource.model = Byte.parseByte(typeModel[1]);
            list.add(resource);
        }
        return list;
    }

    public static void removeByAddress(Context context, String address) {
        prefs(context).edit().remove(address).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
