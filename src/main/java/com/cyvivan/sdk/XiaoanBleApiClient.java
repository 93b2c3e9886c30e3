/*
 * Wraps a Bluetooth LE manager behind a command-style client API. Builder collects the settings,
 * then build() creates the client, its XiaoanBleManager and its BleCmd encoder, and registers an
 * adapter on/off receiver. Each command method encodes an opcode and a payload with BleCmd and
 * hands the bytes and the caller's BleCallback to bleManager.send. Connection events come back
 * through the callbacks field, which forwards them to the BleStateChangeListener and drives
 * periodic RSSI reads on a dedicated HandlerThread. onDestroy releases the manager, that thread
 * and the receiver.
 */
package com.cyvivan.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.SparseArrayCompat;

import com.cyvivan.sdk.ble.ble.BluetoothStateReceiver;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.listeners.IXiaoanBleApi;
import com.cyvivan.sdk.listeners.ScanResultCallback;
import com.cyvivan.sdk.utils.BleCmd;

import java.nio.ByteBuffer;
import java.util.UUID;

public class XiaoanBleApiClient implements IXiaoanBleApi {

    /**
     * Default RSSI interval. The interval is passed to postDelayed as milliseconds, and any value
     * of zero or less turns RSSI polling off, so by default no RSSI reads are made.
     */
    protected static final int READ_RSSI_INTERVAL = 0;
    protected static final int SCAN_TIME_OUT = 30;
    protected static final int CONN_TIME_OUT = 10;
    protected static final int WRITE_TIME_OUT = 60;
    private int readRssiInterval = READ_RSSI_INTERVAL;
    /**
     * Token handed to BleCmd when the Builder's setToken is never called. The Builder field refers
     * to this same static array.
     */
    private static final byte[] defaultToken = {10, 10, 5, 5};
    private static final UUID defaultSerialPortServiceUUid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    private static final UUID defaultSerialPortTxCharacteristicUUid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    private static final UUID defaultSerialPortRxCharacteristicUUid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    /**
     * Display text keyed by the BluetoothAdapter state constants plus codes 14 to 16. It is filled
     * once, in the static block below.
     */
    private static SparseArrayCompat<String> statusMessages = new SparseArrayCompat<>();

    protected byte[] token;
    protected Long broadcastServicePartialNumber;
    protected UUID serialPortServiceUUid;
    protected UUID serialPortTxCharacteristicUUid;
    protected UUID serialPortRxCharacteristicUUid;

    private Context context;
    private BluetoothStateReceiver stateReceiver; //蓝牙开启状态 Receiver
    private BleStateChangeListener stateListener = null;//ble连接状态监听
    protected ScanResultCallback scanResultCallback = null;//scan结果监听
    /**
     * Assigned on the "xiaoan_rssi" thread inside onLooperPrepared, so it can still be null just
     * after construction. Every use checks it for null first.
     */
    private Handler rssiHandler;//读取rssi

    /**
     * Set only in Builder.build, after the constructor returns, together with cmd. Command methods
     * dereference both without null checks.
     */
    private XiaoanBleManager bleManager;
    private BleCmd cmd;

    protected boolean mLogEnable = false; //log enable
    static {
        statusMessages.append(BluetoothAdapter.STATE_OFF, "适配器已关闭");
        statusMessages.append(BluetoothAdapter.STATE_TURNING_ON, "适配器打开中");
        statusMessages.append(BluetoothAdapter.STATE_ON, "适配器已打开");
        statusMessages.append(BluetoothAdapter.STATE_TURNING_OFF, "适配器关闭中");
        statusMessages.append(14, "LE模式开启中");
        statusMessages.append(15, "LE模式");
        statusMessages.append(16, "LE模式关闭中");
    }

    /**
     * 构建XiaoanBleApiClient
     * @param lisenter BleStateChangeListener
     */
    private XiaoanBleApiClient(Context context,
                               int readRssiInterval,
                               byte[]token,
                               long broadcastServicePartialNumber,
                               UUID serialPortServiceUUid,
                               UUID serialPortTxCharacteristicUUid,
                               UUID serialPortRxCharacteristicUUid,
                               BleStateChangeListener lisenter,
                               ScanResultCallback scanResultCallback,
                               final boolean logEnable
    ) {
        this.readRssiInterval = readRssiInterval;
        this.token = token;
        this.broadcastServicePartialNumber = broadcastServicePartialNumber;
        this.serialPortServiceUUid = serialPortServiceUUid;
        this.serialPortTxCharacteristicUUid = serialPortTxCharacteristicUUid;
        this.serialPortRxCharacteristicUUid = serialPortRxCharacteristicUUid;
        this.stateListener = lisenter;
        this.scanResultCallback = scanResultCallback;
        this.mLogEnable = logEnable;

        // The thread runs until onDestroy quits its looper. It carries only the delayed RSSI read
        // runnables.
        HandlerThread mRssiThread = new HandlerThread("xiaoan_rssi") {
            @Override
            protected void onLooperPrepared() {
                rssiHandler = new Handler(getLooper());
            }
        };
        mRssiThread.start();

    }

    /**
     * 将onActivityResult转交给XiaoanBleManager
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only when a manager exists; otherwise the result is silently dropped.
        if (bleManager != null) {
            bleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 注册蓝牙开关广播
     *
     * @param context Context
     */
    private void registerStateReceiver(Context context) {
        // With a null context nothing is registered and this.context stays null. onDestroy then
        // skips unregistering as well.
        if (context != null) {
            this.context = context;
            if (stateReceiver == null) {
                stateReceiver = new BluetoothStateReceiver(this);
            }
            //注册广播
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the application context rather than the passed one. onDestroy
            // unregisters through the same application context, so the pairing must stay
            // symmetric.
            context.getApplicationContext().registerReceiver(stateReceiver, filter);
        }
    }

    public boolean isLogEnable() {
        return this.mLogEnable;
    }

    @Override
    public boolean isBluetoothAdapterOn() {
        return bleManager.isBluetoothStateOn();
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScan() {
        bleManager.stopScan();
    }

    /**
     * 连接到device
     *
     * @param imei   imei
     */
    @Override
    public void connectToIMEI(String imei) {
        bleManager.connectToIMEI(imei);
    }

    @Override
    public void connectToIMEI(String imei, boolean autoConnect) {
        bleManager.connectToIMEI(imei, autoConnect);
    }

    @Override
    public void disConnect() {
        bleManager.disconnect();
    }

    @Override
    public void setAcc(final boolean flag, BleCallback callback) {
        // true sends payload byte 1 and false sends 0. setDefend uses the same mapping.
        byte[] data = cmd.buildCmd(BleCmd.SET_ACC, new byte[]{!flag ? (byte) 0 : (byte) 1});
        bleManager.send(data, callback);
    }

    @Override
    public void setDefend(final boolean flag, final BleCallback callback) {
        byte[] data = cmd.buildCmd(BleCmd.SET_DEFEND, new byte[]{!flag ? (byte) 0 : (byte) 1});
        bleManager.send(data, callback);
    }

    @Override
    public void setSaddle(final boolean flag, final BleCallback callback) {
        // The mapping is the reverse of setAcc: true sends 0 and false sends 1. setBackWheel below
        // does the same.
        byte[] data = cmd.buildCmd(BleCmd.SET_SADDLE, new byte[]{flag ? (byte) 0 : (byte) 1});
        bleManager.send(data, callback);
    }

    @Override
    public void setBackWheel(final boolean flag, BleCallback callback) {
        byte[] data = cmd.buildCmd(BleCmd.SET_BACK_WHEEL, new byte[]{flag ? (byte) 0 : (byte) 1});
        bleManager.send(data, callback);
    }

    @Override
    public void findCar(final BleCallback callback) {
        // Sends the same SET_VOICE frame as playSound(5).
        byte[] data = cmd.buildCmd(BleCmd.SET_VOICE, new byte[]{5});
        bleManager.send(data, callback);
    }

    @Override
    public void playSound(final int index, BleCallback callback) {
        // The cast keeps only the low 8 bits of index. For example, 300 becomes 44, because 300
        // minus 256 is 44, and -1 becomes the byte 0xFF.
        byte[] data = cmd.buildCmd(BleCmd.SET_VOICE, new byte[]{(byte) index});
        bleManager.send(data, callback);
    }

    @Override
    public void getStatus(BleCallback callback) {
        // Uses an empty payload array; restart and shutdown likewise send only their opcode.
        byte[] data = cmd.buildCmd(BleCmd.GET_STATUS, new byte[0]);
        bleManager.send(data, callback);
    }

    @Override
    public void restart(BleCallback callback) {
        byte[] data = cmd.buildCmd(BleCmd.REBOOT, new byte[0]);
        bleManager.send(data, callback);
    }

    @Override
    public void shutdown(BleCallback callback) {
        byte[] data = cmd.buildCmd(BleCmd.SHUTDOWN, new byte[0]);
        bleManager.send(data, callback);
    }


    /**
     * Forwards the raw adapter state integer unchanged. The event is dropped when no listener was
     * set on the Builder.
     */
    public void onBleAdapterStateChanged(int state) {
        if (stateListener != null)
            stateListener.onBleAdapterStateChanged(state);
    }

    /**
     * 在activity ondestroy时需要调用XiaoanBleApiClient.onDestroy()
     */
    public void onDestroy() {
        // Defaults goingsleep to true for the manager's shutdown.
        onDestroy(true);
    }

    /**
     * 释放
     *
     * @param goingsleep 是否休眠
     */
    public void onDestroy(final boolean goingsleep) {
        // The manager is released first. Then pending RSSI runnables are removed and the looper is
        // quit, so no delayed gatt.readRemoteRssi runs afterwards. Once the looper has quit, RSSI
        // polling cannot restart on this client.
        bleManager.onDestroy(goingsleep);

        if (rssiHandler != null) {
            rssiHandler.removeCallbacksAndMessages(null);
            rssiHandler.getLooper().quit();
        }
        //注销广播
        if (stateReceiver != null && context != null) {
            context.getApplicationContext().unregisterReceiver(stateReceiver);
        }

    }

    /**
     * Every field starts at a default, so build() works with only a Context. Setters return the
     * Builder so calls can be chained.
     */
    public static final class Builder {

        private Context context;
        private int readRssiInterval = READ_RSSI_INTERVAL;
        private int scanTimeout = SCAN_TIME_OUT;
        private BleStateChangeListener bleStateChangeListener = null;
        private ScanResultCallback scanResultCallback = null;
        private byte[] token = defaultToken;
        /**
         * Default broadcast partial number used when setBroadCastPartialNumber is never called.
         */
        private Long broadcastServicePartialNumber = 22593L;
        private UUID serialPortServiceUUid = defaultSerialPortServiceUUid;
        private UUID serialPortTxCharacteristicUUid = defaultSerialPortTxCharacteristicUUid;
        private UUID serialPortRxCharacteristicUUid = defaultSerialPortRxCharacteristicUUid;
        private boolean logEnable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setReadRssiInterval(final int mReadRssiInterval) {
            this.readRssiInterval = mReadRssiInterval;
            return this;
        }

        public Builder setToken(final byte[] token) {
            this.token = token;
            return this;
        }

        public Builder setToken(final int intToken) {
            // ByteBuffer writes big-endian, most significant byte first. For example, intToken 258
            // (0x00000102) becomes {0, 0, 1, 2}.
            this.token = ByteBuffer.allocate(4).putInt(intToken).array();
            return this;
        }

        public Builder setBroadCastPartialNumber(final long broadcastServicePartialNumber) {
            this.broadcastServicePartialNumber = broadcastServicePartialNumber;
            return this;
        }

        /**
         * @param bleStateChangeListener listener
         * @return Builder
         */
        public Builder setBleStateChangeListener(final BleStateChangeListener bleStateChangeListener) {
            this.bleStateChangeListener = bleStateChangeListener;
            return this;
        }

        public Builder setScanResultCallback(final ScanResultCallback callback) {
            this.scanResultCallback = callback;
            return this;
        }

        public Builder setSerialPortServiceUUid(final UUID serialPortServiceUUid) {
            this.serialPortServiceUUid = serialPortServiceUUid;
            return this;
        }

        public Builder setSerialPortTxCharacteristicUUid(final UUID serialPortTxCharacteristicUUid) {
            this.serialPortTxCharacteristicUUid = serialPortTxCharacteristicUUid;
            return this;
        }

        public Builder setSerialPortRxCharacteristicUUid(final UUID serialPortRxCharacteristicUUid) {
            this.serialPortRxCharacteristicUUid = serialPortRxCharacteristicUUid;
            return this;
        }

        /**
         * The order matters. The manager receives the finished client, the callbacks are attached
         * before any connection can report, cmd is built from the final token, and the receiver is
         * registered last.
         */
        public XiaoanBleApiClient build() {
            XiaoanBleApiClient bleApiclient = new XiaoanBleApiClient(context,
                    readRssiInterval,
                    token,
                    broadcastServicePartialNumber,
                    serialPortServiceUUid,
                    serialPortTxCharacteristicUUid,
                    serialPortRxCharacteristicUUid,
                    bleStateChangeListener,
                    scanResultCallback,
                    logEnable);
            bleApiclient.bleManager = new XiaoanBleManager(context, bleApiclient);
            // The callbacks field is set by its initializer when the client is constructed, so it
            // is already non-null here.
            bleApiclient.bleManager.setGattCallbacks(bleApiclient.callbacks);
            bleApiclient.cmd = new BleCmd(bleApiclient.token);
            bleApiclient.registerStateReceiver(context);
            return bleApiclient;
        }
    }

    /**
     * Receives the manager's GATT events. Only connect, disconnect, ready, error and RSSI events
     * are acted on; the others are empty. shouldEnableBatteryLevelNotifications returns false, so
     * battery notifications are declined.
     */
    private SerialPortManagerCallbacks callbacks = new SerialPortManagerCallbacks() {
        @Override
        public void onLinklossOccur(BluetoothDevice bluetoothDevice) {
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean supported) {

        }

        @Override
        public void onDeviceReady(BluetoothDevice bluetoothDevice) {
            if (stateListener != null) {
                stateListener.onDeviceReady(bluetoothDevice);
            }
        }

        @Override
        public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice bluetoothDevice) {
            return false;
        }

        @Override
        public void onBatteryValueReceived(BluetoothDevice bluetoothDevice, int i) {

        }


        @Override
        public void onBondingRequired(BluetoothDevice device) {

        }

        @Override
        public void onBonded(BluetoothDevice device) {

        }

        @Override
        public void onError(BluetoothDevice bluetoothDevice, String errorMessage, int errorCode) {
            if (stateListener != null) {
                stateListener.onError(bluetoothDevice, errorMessage, errorCode);
            }
        }

        @Override
        public void onDeviceNotSupported(BluetoothDevice device) {
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, int status) {
            // Each RSSI result reaches the listener even when polling is off.
            if (stateListener != null) {
                stateListener.onReadRemoteRssi(rssi);
            }
            // This is what makes the read periodic. Each result schedules the next
            // gatt.readRemoteRssi after readRssiInterval ms. For example, with an interval of
            // 1000, reads run about once per second plus the GATT round trip.
            if (rssiHandler != null && readRssiInterval > 0) {
                // Clearing first leaves at most one pending read, even if results arrive close
                // together.
                rssiHandler.removeCallbacksAndMessages(null);
                rssiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.readRemoteRssi();
                    }
                }, readRssiInterval);
            }
        }

        @Override
        public void onDeviceConnected(BluetoothGatt gatt, BluetoothDevice bluetoothDevice) {
            // With polling enabled, this first direct read starts the loop that continues in
            // onReadRemoteRssi. Leftover runnables from an earlier connection are removed first so
            // they cannot read on a stale gatt.
            if (readRssiInterval > 0 && gatt != null) { //读取rssi
                if (rssiHandler != null) {
                    rssiHandler.removeCallbacksAndMessages(null);
                }
                gatt.readRemoteRssi();
            }
            // The listener is told of the connection whether or not RSSI polling is on.
            if (stateListener != null) {
                stateListener.onConnect(bluetoothDevice);
            }
        }

        @Override
        public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void onDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice bluetoothDevice) {
            if (stateListener != null) {
                stateListener.onDisConnect(bluetoothDevice);
            }
            // Stops the RSSI loop, so no read is attempted on the disconnected gatt; a later
            // connection restarts it in onDeviceConnected.
            if (rssiHandler != null) {
                rssiHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {

        }
    };

}
