package com.cyvivan.sdk.ble.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.cyvivan.sdk.SerialPortManagerCallbacks;
import com.cyvivan.sdk.log.Logger;
import com.cyvivan.sdk.utils.GattUtil;

import java.util.Deque;
import java.util.UUID;

/**
 * 蓝牙连接管理: runs one GATT connection on Android's BluetoothGatt. connect opens it; once
 * connected the services are discovered, the subclass's gatt callback checks them
 * (isRequiredServiceSupported) and queues its first requests (initGatt), and after those the
 * device is ready. Events go to the callbacks given to setGattCallbacks. Android calls the gatt
 * callback on its binder threads.
 */
public abstract class BleManager<E extends SerialPortManagerCallbacks> {
    // Client Characteristic Configuration: the descriptor that switches notifications or indications on
    private static final UUID CCCD = GattUtil.toUuid(0x2902);

    private final Context context;
    private E mCallbacks;
    private Logger logger;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private boolean connecting;
    private boolean connected;
    private boolean userDisconnected;
    // The requests of initGatt still to run; null once the device is ready
    private Deque<Request> initQueue;

    public BleManager(Context context) {
        this.context = context;
    }

    /**
     * The callback that the connection reports to; called when connecting, so a subclass may
     * create it in a field initializer.
     */
    protected abstract BleManagerGattCallback getGattCallback();

    public void setGattCallbacks(E callbacks) {
        this.mCallbacks = callbacks;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    /**
     * 连接设备. Does nothing while a connection is open or being opened.
     */
    public void connect(BluetoothDevice device) {
        if (connected || connecting) {
            return;
        }
        if (bluetoothGatt != null) {
            // the handle of an earlier connection that has ended
            bluetoothGatt.close();
        }
        bluetoothDevice = device;
        connecting = true;
        userDisconnected = false;
        log("Connecting to " + device.getAddress());
        mCallbacks.onDeviceConnecting(device);
        bluetoothGatt = device.connectGatt(context, false, getGattCallback());
    }

    /**
     * 断开连接; onDeviceDisconnected follows when the link is down.
     *
     * @return false when there was no connection to end
     */
    public boolean disconnect() {
        userDisconnected = true;
        connecting = false;
        if (bluetoothGatt == null) {
            return false;
        }
        if (connected) {
            log("Disconnecting");
            mCallbacks.onDeviceDisconnecting(bluetoothDevice);
        }
        bluetoothGatt.disconnect();
        return true;
    }

    /**
     * 释放连接. A closed handle gets no more callbacks, so a connection still open ends here.
     */
    public void close() {
        connecting = false;
        initQueue = null;
        if (bluetoothGatt != null) {
            BluetoothGatt gatt = bluetoothGatt;
            bluetoothGatt = null;
            gatt.close();
            if (connected) {
                connected = false;
                notifyDisconnected(gatt);
            }
        }
    }

    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothGatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    private void notifyDisconnected(BluetoothGatt gatt) {
        log("Disconnected");
        getGattCallback().onDeviceDisconnected();
        mCallbacks.onDeviceDisconnected(gatt, bluetoothDevice);
    }

    /**
     * Starts a queued request; false when it could not start, so that no completion will follow.
     */
    private boolean execute(BluetoothGatt gatt, Request request) {
        BluetoothGattCharacteristic characteristic = request.characteristic;
        switch (request.type) {
            case WRITE:
                characteristic.setValue(request.value);
                return gatt.writeCharacteristic(characteristic);
            case READ:
                return gatt.readCharacteristic(characteristic);
            default:
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                if (cccd == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                cccd.setValue(request.type == Request.Type.ENABLE_INDICATIONS
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(cccd);
        }
    }

    /**
     * The subclass's part of the connection, and the BluetoothGattCallback that Android calls.
     */
    public abstract class BleManagerGattCallback extends BluetoothGattCallback {

        /**
         * @return whether the discovered services are those the device must have
         */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /**
         * @return the requests to run before the device is ready, or null for none
         */
        protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

        protected abstract void onDeviceDisconnected();

        protected void onDeviceReady() {
            mCallbacks.onDeviceReady(bluetoothDevice);
        }

        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onMtuChanged(int mtu) {
        }

        private void nextRequest(BluetoothGatt gatt) {
            Request request;
            while ((request = initQueue != null ? initQueue.poll() : null) != null) {
                if (execute(gatt, request)) {
                    // goes on from the request's completion
                    return;
                }
            }
            initQueue = null;
            log("Device ready");
            onDeviceReady();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connecting = false;
                connected = true;
                bluetoothGatt = gatt;
                log("Connected");
                mCallbacks.onDeviceConnected(gatt, bluetoothDevice);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connecting = false;
                connected = false;
                initQueue = null;
                if (wasConnected) {
                    notifyDisconnected(gatt);
                    if (!userDisconnected) {
                        mCallbacks.onLinklossOccur(bluetoothDevice);
                    }
                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    mCallbacks.onError(gatt.getDevice(), "连接失败", status);
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(gatt.getDevice(), "连接状态错误", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(gatt.getDevice(), "服务发现失败", status);
                return;
            }
            boolean supported = isRequiredServiceSupported(gatt);
            mCallbacks.onServicesDiscovered(gatt.getDevice(), supported);
            if (!supported) {
                log("Device not supported");
                mCallbacks.onDeviceNotSupported(gatt.getDevice());
                disconnect();
                return;
            }
            initQueue = initGatt(gatt);
            nextRequest(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicRead(gatt, characteristic);
            } else {
                mCallbacks.onError(gatt.getDevice(), "读取失败", status);
            }
            if (initQueue != null) {
                nextRequest(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicWrite(gatt, characteristic);
            } else {
                mCallbacks.onError(gatt.getDevice(), "写入失败", status);
            }
            if (initQueue != null) {
                nextRequest(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(gatt.getDevice(), "写入失败", status);
            }
            if (initQueue != null) {
                nextRequest(gatt);
            }
        }

        /**
         * Android 13 and later call the form with the value, which calls this one.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
            byte[] config = cccd != null ? cccd.getValue() : null;
            if (config != null && config.length > 0 && config[0] == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0]) {
                onCharacteristicIndicated(gatt, characteristic);
            } else {
                onCharacteristicNotified(gatt, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mCallbacks.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onMtuChanged(mtu);
            }
        }
    }
}
