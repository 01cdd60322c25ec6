package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.R;

/**
 * Quick settings byte: 0 off, 1 gaming mode (quick connect off), 2 quick connect (Smart Link)
 * with gaming mode off. BluetoothDevice.setQuickSettings mirrors value 1 into gamingModeValue.
 */
public enum QUICKSettings {
    OFF(R.string.off, 0),
    GAMING_MODE_ON_QC_OFF(R.string.gaming_mode, 1),
    GAMING_MODE_OFF_QC_ON(R.string.quick_connect, 2);

    public int resourceName;
    public int value;
    QUICKSettings(int resourceName, int value) {
        this.resourceName = resourceName;
        this.value = value;
    }

    public String getString(Context context){
        return context.getString(resourceName);
    }
}
