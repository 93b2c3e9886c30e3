/*
 * Holds one scan hit: the device, its parsed advertisement, the signal strength and a time stamp.
 * The record may be null, and ScanFilter then treats the result as not matching a UUID filter.
 */
package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecord scanRecord;
    private final int rssi;
    /**
     * Nanoseconds, as the caller gives them; like rssi, it is read only by toString.
     */
    private final long timestampNanos;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "ScanResult{device=" + device + ", scanRecord=" + scanRecord + ", rssi=" + rssi + ", timestampNanos=" + timestampNanos + "}";
    }
}
