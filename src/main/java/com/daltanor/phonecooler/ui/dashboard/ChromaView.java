/*
 * Delivers the current chroma settings and whether the effect list should be shown.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.ChromaSettings;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface ChromaView extends AudioDeviceView {
    void onCurrentChromaSettings(ChromaSettings setting, boolean showEffectList);
}
