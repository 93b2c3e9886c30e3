/*
 * Forwards Bluetooth adapter on and off broadcasts to the client: on each ACTION_STATE_CHANGED it
 * reads the new state and calls the client's onBleAdapterStateChanged, and it ignores any other
 * action.
 */
package com.cyvivan.sdk.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvivan.sdk.XiaoanBleApiClient;

/**
 * 蓝牙开关广播: hands each adapter state (BluetoothAdapter.EXTRA_STATE) to the client.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private final XiaoanBleApiClient client;

    public BluetoothStateReceiver(XiaoanBleApiClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // An intent without the EXTRA_STATE extra is reported as STATE_OFF.
            client.onBleAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        }
    }
}
