/*
 * Adapts the platform's legacy BluetoothAdapter LE scan callback to the compat scanner API. Each
 * startScan registers a ScanRequest keyed by its callback, and the adapter scans while any request
 * exists. Every advertisement is parsed once and handed to all requests. When requests ask for
 * power-save mode, startTask and stopTask alternate on a Handler, using the smallest requested
 * scan and rest times. Each register or unregister recomputes that schedule before the adapter is
 * started or stopped.
 */
package com.cyvivan.sdk.ble.scanner;

import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeScanner extends BluetoothLeScannerCompat implements BluetoothAdapter.LeScanCallback {
    // 省电模式下两次扫描之间的休息时间
    private long scanInterval;
    // 省电模式下每次扫描的持续时间
    private long scanDuration;
    /**
     * Created on the first power-save schedule and bound to that thread's looper, so that call
     * must come from a looper thread; it stays null while no request uses power-save mode.
     */
    private Handler handler;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * One request per callback, locked on the map itself; startScan ignores a callback that is
     * already present.
     */
    private final Map<ScanCallback, BluetoothLeScannerCompat.ScanRequest> scanCallbacks;
    /**
     * Ends a scan phase and queues startTask after the rest time; once both times are zeroed, a
     * task still queued does nothing and the chain ends.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        @RequiresPermission(allOf = {BLUETOOTH_ADMIN, BLUETOOTH})
        public void run() {
            if (bluetoothAdapter != null && scanInterval > 0 && scanDuration > 0) {
                bluetoothAdapter.stopLeScan(LeScanner.this);
                if (handler != null) {
                    handler.postDelayed(startTask, scanInterval);
                }
            }
        }
    };
    private Runnable startTask = new Runnable() {
        @Override
        @RequiresPermission(allOf = {BLUETOOTH_ADMIN, BLUETOOTH})
        public void run() {
            if (bluetoothAdapter != null && scanInterval > 0 && scanDuration > 0) {
                bluetoothAdapter.startLeScan(LeScanner.this);
                if (handler != null) {
                    handler.postDelayed(stopTask, scanDuration);
                }
            }
        }
    };

    public LeScanner() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.scanCallbacks = new HashMap<>();
    }

    @Override
    @RequiresPermission(allOf = {BLUETOOTH_ADMIN, BLUETOOTH})
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        BluetoothChecks.check(this.bluetoothAdapter);
        if (!this.scanCallbacks.containsKey(callback)) {
            boolean shouldStart;
            synchronized (this.scanCallbacks) {
                shouldStart = this.scanCallbacks.isEmpty();
                BluetoothLeScannerCompat.ScanRequest request = new BluetoothLeScannerCompat.ScanRequest(filters, settings, callback);
                this.scanCallbacks.put(callback, request);
            }
            this.updateScanSchedule();
            if (shouldStart) {
                this.bluetoothAdapter.startLeScan(this);
            }
        }
    }

    /**
     * Takes the smallest rest and the smallest scan time independently over power-save requests:
     * rest 5000/scan 2000 and rest 3000/scan 4000 give interval 3000 and duration 4000.
     */
    private void updateScanSchedule() {
        long minInterval = Long.MAX_VALUE;
        long minDuration = Long.MAX_VALUE;
        synchronized (this.scanCallbacks) {

            for (BluetoothLeScannerCompat.ScanRequest request : this.scanCallbacks.values()) {
                ScanSettings settings = request.getSettings();
                if (settings.hasPowerSaveMode()) {
                    if (minInterval > settings.getPowerSaveRest()) minInterval = settings.getPowerSaveRest();
                    if (minDuration > settings.getPowerSaveScan()) minDuration = settings.getPowerSaveScan();
                }
            }

        }
        if (minInterval < Long.MAX_VALUE && minDuration < Long.MAX_VALUE) {
            this.scanInterval = minInterval;
            this.scanDuration = minDuration;
            if (this.handler == null) {
                this.handler = new Handler();
            } else {
                // Dropping both pending tasks keeps a single start/stop chain; the new cycle
                // assumes scanning is on and first stops it after scanDuration.
                this.handler.removeCallbacks(this.stopTask);
                this.handler.removeCallbacks(this.startTask);
            }
            this.handler.postDelayed(this.stopTask, this.scanDuration);
        } else {
            // With no power-save request left, zeroing both values makes any still-queued task a
            // no-op, and scanning stays continuous: restarted for the requests left, as the cycle
            // may have stopped it for its rest.
            this.scanDuration = this.scanInterval = 0;
            if (this.handler != null) {
                this.handler.removeCallbacks(this.stopTask);
                this.handler.removeCallbacks(this.startTask);
                if (!this.scanCallbacks.isEmpty()) {
                    this.bluetoothAdapter.startLeScan(this);
                }
            }
        }
    }

    @Override
    @RequiresPermission(BLUETOOTH_ADMIN)
    public void stopScan(ScanCallback callback) {
        synchronized (this.scanCallbacks) {
            BluetoothLeScannerCompat.ScanRequest request = this.scanCallbacks.get(callback);
            if (request != null) {
                this.scanCallbacks.remove(callback);
                request.release();
            } else {
                return;
            }
        }

        // Recomputed after removal, so the remaining power-save requests set the timing, or the
        // cycle is cancelled when none are left.
        this.updateScanSchedule();

        if (this.scanCallbacks.isEmpty()) {
            this.bluetoothAdapter.stopLeScan(this);
        }

    }

    @Override
    @RequiresPermission(BLUETOOTH)
    public void flushPendingScanResults(ScanCallback callback) {
        // The adapter check runs before the null check, so its failure takes precedence.
        BluetoothChecks.check(this.bluetoothAdapter);
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null!");
        } else {
            BluetoothLeScannerCompat.ScanRequest request = this.scanCallbacks.get(callback);
            // A callback whose scan was stopped, or never started, has nothing to flush.
            if (request != null) {
                request.flushPendingResults();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanResult result = new ScanResult(device, ScanRecord.parseRecord(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
        synchronized (this.scanCallbacks) {
            for (BluetoothLeScannerCompat.ScanRequest request : this.scanCallbacks.values()) {
                request.onScanResult(result);
            }
        }
    }
}
