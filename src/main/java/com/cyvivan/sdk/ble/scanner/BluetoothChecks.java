package com.cyvivan.sdk.ble.scanner;

import android.bluetooth.BluetoothAdapter;

public class BluetoothChecks {

    /**
     * A scan needs an adapter that is switched on.
     */
    public static void check(BluetoothAdapter adapter) {
        if (adapter == null || !adapter.isEnabled()) {
            throw new IllegalStateException("BT Adapter is not turned ON");
        }
    }
}
