/*
 * Reuses the Amelia T2 firmware adapter's asset, cache, loading and flash handling, but returns
 * null for both update URLs.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;

public class FirmwareUpdateAmeliaT1 extends FirmwareUpdateAmeliaT2Adapter {
    public FirmwareUpdateAmeliaT1(String assetPath, String suffix) {
        super(assetPath,suffix);
    }

    @Override
    public String getProdUrl(Context context) {
        return null;
    }

    @Override
    public String getStagingUrl(Context context) {
        return null;
    }
}
