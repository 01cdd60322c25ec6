/*
 * Hands a view the available quick settings, the current one, the quick-connect hosts and whether
 * the quick feature is on. A host list can also be updated on its own, and the view exposes a
 * fragment manager.
 */
package com.daltanor.phonecooler.ui.dashboard;

import androidx.fragment.app.FragmentManager;

import com.daltanor.phonecooler.model.QUICKSettings;
import com.daltanor.phonecooler.model.QuickConnectHost;
import com.daltanor.phonecooler.ui.base.AudioDeviceView;

import java.util.List;

public interface QuickSettingsView extends AudioDeviceView {
    void onQuickSettingsReady(List<QUICKSettings> quickSettingsList, QUICKSettings current, List<QuickConnectHost> quickConnectHosts, boolean quickEnabled);
    void onQuickConnectHostsUpdate(List<QuickConnectHost> quickConnectHosts);
    FragmentManager useFragmentManager();
}
