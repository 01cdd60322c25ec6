/*
 * Marker view for chroma effects; it declares nothing beyond AudioDeviceView.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface ChromaEffectView extends AudioDeviceView {
}
