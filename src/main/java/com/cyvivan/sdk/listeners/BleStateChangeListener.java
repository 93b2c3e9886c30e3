package com.cyvivan.sdk.listeners;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙连接状态监听.
 */
public interface BleStateChangeListener {

    void onConnect(BluetoothDevice device);

    void onDisConnect(BluetoothDevice device);

    /**
     * The serial-port service is found and commands can be sent.
     */
    void onDeviceReady(BluetoothDevice device);

    void onReadRemoteRssi(int rssi);

    void onError(BluetoothDevice device, String message, int errorCode);

    /**
     * @param state BluetoothAdapter.EXTRA_STATE, 10 to 16
     */
    void onBleAdapterStateChanged(int state);
}
