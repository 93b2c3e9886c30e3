package com.cyvivan.sdk.listeners;

import com.cyvivan.sdk.ble.scanner.ScanResult;

/**
 * 扫描结果回调: every result that passes the scan filter.
 */
public interface ScanResultCallback {
    void onResult(ScanResult result);
}
