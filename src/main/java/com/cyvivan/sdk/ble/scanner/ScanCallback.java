package com.cyvivan.sdk.ble.scanner;

import java.util.List;

/**
 * 扫描回调; override what is needed.
 */
public abstract class ScanCallback {

    /**
     * @param callbackType ScanSettings.CALLBACK_TYPE_ALL_MATCHES
     */
    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
