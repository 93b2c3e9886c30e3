/*
 * Controls a vehicle over Bluetooth: it checks the adapter, connects by IMEI or disconnects, and
 * sends commands whose result comes back as a Response to the given BleCallback.
 */
package com.cyvivan.sdk.listeners;

/**
 * 车辆蓝牙控制接口.
 */
public interface IXiaoanBleApi {

    boolean isBluetoothAdapterOn();

    void stopScan();

    void connectToIMEI(String imei);

    void connectToIMEI(String imei, boolean autoConnect);

    void disConnect();

    void setAcc(boolean flag, BleCallback callback);

    void setDefend(boolean flag, BleCallback callback);

    void setSaddle(boolean flag, BleCallback callback);

    void setBackWheel(boolean flag, BleCallback callback);

    void findCar(BleCallback callback);

    void playSound(int index, BleCallback callback);

    /**
     * The Response status carries the device's status JSON, as built by BleError.buildStatus.
     */
    void getStatus(BleCallback callback);

    void restart(BleCallback callback);

    void shutdown(BleCallback callback);
}
