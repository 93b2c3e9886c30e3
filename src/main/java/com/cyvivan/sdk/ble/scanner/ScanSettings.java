package com.cyvivan.sdk.ble.scanner;

/**
 * 扫描设置. The legacy LE scan has no duty cycle of its own, so the scanner emulates the low-power
 * and balanced modes by scanning and resting in turn (the same windows Android uses for them);
 * low latency scans without a break.
 */
public class ScanSettings {
    public static final int SCAN_MODE_LOW_POWER = 0;
    public static final int SCAN_MODE_BALANCED = 1;
    public static final int SCAN_MODE_LOW_LATENCY = 2;
    public static final int CALLBACK_TYPE_ALL_MATCHES = 1;

    private final int scanMode;

    private ScanSettings(int scanMode) {
        this.scanMode = scanMode;
    }

    public boolean hasPowerSaveMode() {
        return scanMode != SCAN_MODE_LOW_LATENCY;
    }

    /**
     * Milliseconds of each scan window.
     */
    public long getPowerSaveScan() {
        return scanMode == SCAN_MODE_LOW_POWER ? 512 : 1024;
    }

    /**
     * Milliseconds of rest between scan windows.
     */
    public long getPowerSaveRest() {
        return scanMode == SCAN_MODE_LOW_POWER ? 4608 : 3072;
    }

    public static class Builder {
        private int scanMode = SCAN_MODE_LOW_POWER;

        /**
         * The legacy scan reports legacy advertisements only, so there is nothing to choose.
         */
        public Builder setLegacy(boolean legacy) {
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        /**
         * Results are reported one by one, never batched, so there is nothing to choose.
         */
        public Builder setUseHardwareBatchingIfSupported(boolean use) {
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(scanMode);
        }
    }
}
