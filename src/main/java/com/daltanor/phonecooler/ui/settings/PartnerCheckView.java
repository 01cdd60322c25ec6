package com.daltanor.phonecooler.ui.settings;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

/**
 * Shows the partner credits that apply to the known devices.
 */
public interface PartnerCheckView extends AudioDeviceView {
    void onNintendoPartner();
    void onSarioPartener();
    void onBapePartner();
}
