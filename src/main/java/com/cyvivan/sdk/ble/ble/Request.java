package com.cyvivan.sdk.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation of the queue that BleManagerGattCallback.initGatt returns; BleManager runs
 * them in order once the services are found, each after the previous one completed.
 */
public final class Request {
    enum Type {WRITE, READ, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS}

    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;

    private Request(Type type, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.type = type;
        this.characteristic = characteristic;
        this.value = value;
    }

    public static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new Request(Type.WRITE, characteristic, value);
    }

    public static Request newReadRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic, null);
    }

    public static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic, null);
    }

    public static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic, null);
    }
}
