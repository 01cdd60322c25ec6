// Stand-in for the vendor's UI SDK (com.razerzone.android.ui): its start-up.
package com.razerzone.android.ui;

import android.content.Context;

public class UiCore {
    private static Context appContext;

    /** The app passes null for both options. */
    public static void init(Context context, Object themeOptions, Object listener) {
        appContext = context.getApplicationContext();
    }
}
