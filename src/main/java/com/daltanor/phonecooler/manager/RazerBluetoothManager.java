/*
 * Declares an empty manager class with no fields or methods.
 */
package com.daltanor.phonecooler.manager;

public class RazerBluetoothManager {
}
