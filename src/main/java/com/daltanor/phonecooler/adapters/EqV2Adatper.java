/*
 * Equalizer adapter type implementing IEqAdapter that adds no members of its own.
 */
package com.daltanor.phonecooler.adapters;

import com.daltanor.phonecooler.adapters.interfaces.IEqAdapter;

public class EqV2Adatper implements IEqAdapter {
}
