package com.daltanor.phonecooler.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.model.devices.Penny;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants: the supported devices and their lookups, defaults, and the temperature unit.
 */
public class C {
    public static final List<BluetoothDevice> supportedDevices = Arrays.<BluetoothDevice>asList(new Penny());

    /** Supported devices grouped by their family name. */
    public static final Map<String, List<BluetoothDevice>> familyListMap = new HashMap<>();

    private static final Map<Integer, BluetoothDevice> mapDeviceId = new HashMap<>();

    static {
        for (BluetoothDevice device : supportedDevices) {
            mapDeviceId.put(device.device_id, device);
            if (!familyListMap.containsKey(device.family)) familyListMap.put(device.family, new ArrayList<>());
            familyListMap.get(device.family).add(device);
        }
    }

    public static boolean isStagingDefault = false;
    public static boolean batteryQueryIntervalShorter = false;
    public static final int BATTERY_NOTIFY_BELOW_PERCENTAGE = 20;

    /** Default colours for effect slots that have none. */
    public static final int[] CHROMA_COLORS = {
            0xFF00FF00, 0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF};

    private static final String PREF_TEMP_CELSIUS = "display_temp_celsius";

    /** Prototype of each supported device, keyed by device_id. */
    public static Map<Integer, BluetoothDevice> getMapDeviceId() {
        return mapDeviceId;
    }

    public static boolean isDisplayTempCelsius(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TEMP_CELSIUS, true);
    }

    public static void setDisplayTempCelsius(Context context, boolean celsius) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TEMP_CELSIUS, celsius).apply();
    }

    /** A Celsius reading in the unit the user chose, rounded to a whole degree. */
    public static int convertedTemp(Context context, int celsius) {
        return isDisplayTempCelsius(context) ? celsius : Math.round(celsius * 9f / 5f + 32f);
    }
}
