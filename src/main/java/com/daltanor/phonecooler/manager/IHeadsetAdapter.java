/*
 * Declares the operations of a headset adapter: reading the serial, edition, battery and mute
 * status, and reading or setting connection, volume, auto-pause, auto-shutoff, preset and pairing
 * mode, plus a restart, with the setters returning a boolean.
 */
package com.daltanor.phonecooler.manager;

public interface IHeadsetAdapter {

    public String getSerial();

    public int getConnectionStatus();

    public boolean setConnectionStatus(int enabled);

    public int getMasterVolume();

    public boolean setMasterVolume(int percentage);

    public boolean getMuteStatus();

    public int[] getBatteryStatus();

    public int getAutoPause();

    public boolean setAutoPause(int duration);

    public int getAutoShutoff();

    public boolean setAutoShutoff(int duration);

    public boolean setPreset(int index);

    public int getPresetIndex();

    public boolean setToPairingMode(int timeoutInSeconds);

    public byte[] getEdition();

    public boolean restart();
}
