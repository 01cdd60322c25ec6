package com.daltanor.commonbluetooth.base;

import android.content.Context;

/**
 * What a presenter needs from its view. The single method lets a lambda stand for a view.
 */
public interface BaseView {
    Context getContext();
}
