/*
 * Filters scan results by the first two bytes of one manufacturer-specific data entry; any field
 * left unset in the Builder matches anything.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

/**
 * Keeps scan results whose first manufacturer data entry starts with the product type and model id
 * asked for. With neither set, every result passes.
 */
public class DeviceModelFilter {
    private final Byte productType;
    private final Byte modelId;

    private DeviceModelFilter(Byte productType, Byte modelId) {
        this.productType = productType;
        this.modelId = modelId;
    }

    public boolean matches(ScanResult result) {
        // Example: with only the product type set to 0x05, a payload 05 xx passes whatever its
        // second byte is.
        if (productType == null && modelId == null) return true;
        ScanRecord record = result.getScanRecord();
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        // Once either field is set, a result with no scan record or no manufacturer data fails.
        if (data == null || data.size() == 0) return false;
        // SparseArray keeps its keys sorted, so index 0 is the entry with the smallest
        // manufacturer id.
        byte[] payload = data.valueAt(0);
        // Two bytes are required even when only the product type is set, so a one-byte payload
        // never passes.
        return payload != null && payload.length >= 2
                && (productType == null || payload[0] == productType)
                && (modelId == null || payload[1] == modelId);
    }

    public static class Builder {
        private Byte productType;
        private Byte modelId;

        public Builder setProducType(byte productType) {
            this.productType = productType;
            return this;
        }

        public Builder setModelId(byte modelId) {
            this.modelId = modelId;
            return this;
        }

        public DeviceModelFilter build() {
            return new DeviceModelFilter(productType, modelId);
        }
    }
}
