package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothAdapter;

import java.util.List;

/**
 * 蓝牙扫描: the scanner that getScanner() hands out runs Android's LE scan and passes each result
 * through the filters of every scan started on it.
 */
public abstract class BluetoothLeScannerCompat {
    private static BluetoothLeScannerCompat instance;
    private static BluetoothAdapter instanceAdapter;

    /**
     * One scanner per Bluetooth adapter; a phone has one adapter, so this is one for the process.
     */
    public static synchronized BluetoothLeScannerCompat getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (instance == null || instanceAdapter != adapter) {
            instance = new LeScanner();
            instanceAdapter = adapter;
        }
        return instance;
    }

    public abstract void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    public abstract void stopScan(ScanCallback callback);

    public abstract void flushPendingScanResults(ScanCallback callback);

    /**
     * One started scan: its filters, settings and callback.
     */
    public static class ScanRequest {
        private final List<ScanFilter> filters;
        private final ScanSettings settings;
        private final ScanCallback callback;
        private boolean released;

        public ScanRequest(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            this.filters = filters;
            this.settings = settings;
            this.callback = callback;
        }

        public ScanSettings getSettings() {
            return settings;
        }

        /**
         * The scan was stopped: no result reaches the callback after this.
         */
        public void release() {
            released = true;
        }

        /**
         * Results are passed on one by one as they come, so none are pending.
         */
        public void flushPendingResults() {
        }

        /**
         * Passes the result on when it matches any of the filters, or when there are none.
         */
        public void onScanResult(ScanResult result) {
            if (released) {
                return;
            }
            boolean matches = filters == null || filters.isEmpty();
            if (!matches) {
                for (ScanFilter filter : filters) {
                    if (filter.matches(result)) {
                        matches = true;
                        break;
                    }
                }
            }
            if (matches) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
