/*
 * Tells a view whether to show a forced firmware update.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface ForceFwUpdateVew extends AudioDeviceView {
    void showForceUpdate(boolean showForceUpdate);
}
