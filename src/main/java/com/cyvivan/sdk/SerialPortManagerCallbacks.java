/*
 * Receives the connection events of a BleManager: the connect and disconnect steps, link loss, the
 * result of service discovery, the device becoming ready, errors with a status code, and RSSI
 * reads. In the shown BleManager, connect reports onDeviceConnecting; a successful link reports
 * onDeviceConnected and starts discovery; discovery reports onServicesDiscovered and then either
 * onDeviceNotSupported or, after the queued init requests, onDeviceReady.
 */
package com.cyvivan.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Connection events that BleManager reports to the object given to setGattCallbacks.
 */
public interface SerialPortManagerCallbacks {

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * The link dropped without disconnect() having been asked for.
     */
    void onLinklossOccur(BluetoothDevice device);

    /**
     * supported is the result of the subclass's isRequiredServiceSupported; when it is false,
     * onDeviceNotSupported and a disconnect follow.
     */
    void onServicesDiscovered(BluetoothDevice device, boolean supported);

    void onDeviceReady(BluetoothDevice device);

    boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device);

    void onBatteryValueReceived(BluetoothDevice device, int value);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);

    /**
     * errorCode is the GATT status Android passed in, and message is a short label for the step
     * that failed.
     */
    void onError(BluetoothDevice device, String message, int errorCode);

    void onDeviceNotSupported(BluetoothDevice device);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
