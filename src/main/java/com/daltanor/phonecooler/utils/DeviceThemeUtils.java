package com.daltanor.phonecooler.utils;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.daltanor.phonecooler.R;
import com.daltanor.phonecooler.model.devices.Penny;

/**
 * Lays a device's skin (by device_id) over a theme; an id without a skin leaves the theme as is.
 */
public class DeviceThemeUtils {
    private static final SparseIntArray skins = new SparseIntArray();

    static {
        skins.put(new Penny().device_id, R.style.SkinPhoneCooler);
    }

    public static void applyTheme(Resources.Theme theme, int deviceId) {
        int style = skins.get(deviceId);
        if (style != 0) theme.applyStyle(style, true);
    }
}
