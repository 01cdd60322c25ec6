/*
 * Delivers chroma setting keys with the effect currently set for each key, and separately a single
 * key's effect.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.model.effects.Effect;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;
import java.util.Map;

public interface ChromaInternalView extends AudioDeviceView {
    void onCurrentChromaSettings(List<Integer> chromaSettingList, Map<Integer, Effect> currentChromaSettings);
    void onChromaSettingInternal(int key, Effect setting);
}
