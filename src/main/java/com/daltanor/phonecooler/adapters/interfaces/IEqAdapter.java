package com.daltanor.phonecooler.adapters.interfaces;

/**
 * Marks a device's EQ command scheme.
 */
public interface IEqAdapter {
}
