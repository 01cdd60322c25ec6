/*
 * Marker interface adding nothing to BaseView; the dashboard view interfaces extend it.
 */
package com.daltanor.phonecooler.ui.base;

import com.daltanor.commonbluetooth.base.BaseView;

public interface AudioDeviceView extends BaseView {
}
