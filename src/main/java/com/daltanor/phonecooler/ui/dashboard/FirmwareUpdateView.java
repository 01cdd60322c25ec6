/*
 * Callbacks a firmware-update screen receives through an update's stages: availability, release
 * notes, readiness to install, transfer start, progress with a time-left string, and success. It
 * also covers the failure cases of failed reconnection, low battery, corruption and a general
 * error. Two queries let the screen report whether it checks on resume and whether a language
 * change is in progress.
 */
package com.daltanor.phonecooler.ui.dashboard;

import com.daltanor.phonecooler.ui.base.AudioDeviceView;

public interface FirmwareUpdateView extends AudioDeviceView {
    void onFailedToRecon();

    void onBatteryLow();

    void onCorrupted();

    void onfirmwareUpdateError();

    void onProgress(float progress, String timeLeft);

    void onFirmwareSuccess();

    void onFirmwareUpdateStart();

    void onReleaseNotes(String releaseNotes);

    void noFirmwareUpdate();

    void onShowStartTransfer(String deviceName);

    void onFirmwareUpdateAvailable();

    void onFirmwareReadyToInstall(boolean showAppLanguageManagerFirst, String deviceName);

    boolean checkOnResume();

    void languageChangeRedirected();

    boolean isLanguageChange();
}
