/*
 * Reuses the Amelia T2 firmware adapter unchanged except for its update URLs. These are fixed
 * strings pointing at the production and staging firmware_update.json instead of string resources.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;

public class FirmwareUpdateAnzu extends FirmwareUpdateAmeliaT2Adapter {
    public FirmwareUpdateAnzu(String assetPath, String suffix) {
        super(assetPath,suffix);
    }

    @Override
    public String getProdUrl(Context context) {
        return "https://mobileapp-assets-prod.example/anzu/base/firmware_update.json";
    }

    @Override
    public String getStagingUrl(Context context) {
        return "https://mobileapp-assets-staging.example/anzu/base/firmware_update.json";
    }
}
