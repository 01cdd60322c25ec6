package com.daltanor.phonecooler.adapters.interfaces;

/**
 * Marks a device's battery reading scheme.
 */
public interface IBatteryAdapter {
}
