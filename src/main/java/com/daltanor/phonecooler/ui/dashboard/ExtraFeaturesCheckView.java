/*
 * Callbacks that switch optional screen features on: mic EQ with its settings, a tutorial URL and
 * the fit test, or remove device-specific features.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.MicSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface ExtraFeaturesCheckView extends AudioDeviceView {

    void onMicEqAvailable(MicSettings micSettings);

    void onTutorialAvailable(String url);

    void onFitTestAvailable();

    void removeDeviceSpecificFeatures();
}
