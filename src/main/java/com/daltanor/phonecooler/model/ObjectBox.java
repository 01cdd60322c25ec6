package com.daltanor.phonecooler.model;

import android.content.Context;

import com.daltanor.phonecooler.model.devices.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's single ObjectBox store, built once at process start.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    public static void init(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
