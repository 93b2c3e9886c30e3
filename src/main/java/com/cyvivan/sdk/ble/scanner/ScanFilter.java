/*
 * Filters scan results by one advertised service UUID. The Builder collects the UUID and build()
 * makes a filter that cannot change afterwards, which ScanRequest.onScanResult queries through
 * matches.
 */
package com.cyvivan.sdk.ble.scanner;

import android.os.ParcelUuid;

/**
 * 扫描过滤: a result passes when its advertisement lists the service UUID (no UUID: every result).
 */
public class ScanFilter {
    private final ParcelUuid serviceUuid;

    private ScanFilter(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    boolean matches(ScanResult result) {
        if (serviceUuid == null) {
            return true;
        }
        ScanRecord record = result.getScanRecord();
        // Once a UUID is set, a result without a scan record never matches. The list holds full
        // UUIDs, so a 16-bit advertised UUID matches its base-UUID form.
        return record != null && record.getServiceUuids().contains(serviceUuid);
    }

    public static class Builder {
        private ParcelUuid serviceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(serviceUuid);
        }
    }
}
