package com.daltanor.phonecooler.utils;

import android.content.Context;

/**
 * Converts between density-independent pixels and pixels for a context's display.
 */
public class PixelUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
