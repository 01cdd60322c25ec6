/*
 * Battery adapter type implementing IBatteryAdapter that adds no members of its own.
 */
package com.daltanor.phonecooler.adapters;

import com.daltanor.phonecooler.adapters.interfaces.IBatteryAdapter;

public class BatteryV1Adatper implements IBatteryAdapter {
}
