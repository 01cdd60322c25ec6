/*
 * Supplies the production and staging addresses of the JSON update descriptor for this variant;
 * caching, version checks and flashing come from FirmwareupdateOpusBase.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;

public class FirmwareUpdateOpusBlack extends FirmwareupdateOpusBase {

    public FirmwareUpdateOpusBlack(String assetPath, String packageSuffix) {
        super(assetPath, packageSuffix);
    }


    @Override
    public String getProdUrl(Context context) {
        return "https://assets-prod.example/opus/black/firmware_update.json";

    }

    @Override
    public String getStagingUrl(Context context) {
        return "https://assets-staging.example/opus/black/firmware_update.json";
    }
}
