/*
 * Connects to one device found by a BLE scan, matched against a stored IMEI, and exchanges request
 * and reply packets with it over one write characteristic and one notifying characteristic.
 * connectToIMEI stores the IMEI and either scans at once or first asks the user to enable
 * Bluetooth, with onActivityResult resuming the scan. A matching scan result triggers connect,
 * after which the GATT callback looks up the TX and RX characteristics and enables RX
 * notifications. Each send writes to TX and submits a ResponseTask to a single-thread executor,
 * while notified packets fill a bounded queue that the tasks drain in order, each checking a reply
 * by its first byte. onDestroy stops scanning, closes the connection and shuts the executor down.
 */
package com.cyvivan.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivan.sdk.ble.ble.BleManager;
import com.cyvivan.sdk.ble.ble.Request;
import com.cyvivan.sdk.ble.model.BleError;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.BluetoothLeScannerCompat;
import com.cyvivan.sdk.ble.scanner.ScanCallback;
import com.cyvivan.sdk.ble.scanner.ScanFilter;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.ble.scanner.ScanSettings;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.log.Logger;
import com.cyvivan.sdk.utils.GattUtil;
import com.cyvivan.sdk.utils.Util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class XiaoanBleManager extends BleManager<SerialPortManagerCallbacks> {

    /**
     * Target IMEI set by connectToIMEI; onScanResult compares every result against it, either as a
     * converted address or as a 12-character suffix.
     */
    private String imei = "";
    /**
     * Read by onScanResult on each match; true keeps the scan from calling connect again for later
     * results.
     */
    private boolean stopScanOnConnect = true;

    /**
     * Set when the service is checked on connection and cleared on disconnect; send treats null as
     * not connected and fails at once.
     */
    BluetoothGattCharacteristic txCharacteristic;
    BluetoothGattCharacteristic rxCharacteristic;

    /**
     * Shared by the GATT callback thread, which puts packets, and the executor thread, which polls
     * them, so it needs a thread-safe blocking queue.
     */
    ArrayBlockingQueue<byte[]> responseQueue;
    /**
     * A single thread, so that replies are taken strictly in the order the commands were sent.
     */
    private ExecutorService executor;

    private Context context;
    /**
     * Supplies the service and characteristic UUIDs, the advertised service number, the log flag
     * and the optional scan result listener.
     */
    XiaoanBleApiClient client;

    public XiaoanBleManager(@NonNull Context context, XiaoanBleApiClient client) {
        super(context);
        // Holds at most 10 notified or indicated packets; when it is full, put() blocks the GATT
        // callback thread until a ResponseTask takes one. One thread runs the tasks in the order
        // of their sends, so each takes the reply to its own command.
        this.responseQueue = new ArrayBlockingQueue<byte[]>(10);
        executor = Executors.newSingleThreadExecutor();
        this.context = context;
        this.client = client;
        if (client.mLogEnable) {
            setLogger(Logger.newSession(context.getApplicationContext(), null, "blemanager : ", "blemanager : "));
        }
    }

    /**
     * The gatt callback returned by {@link #getGattCallback()}.
     */
    private final BleManagerGattCallback gattCallback = new BleManagerGattCallback() {

        @Override
        public boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            // If the service is absent the characteristics keep their previous values, which are
            // null after a disconnect or before any connection.
            final BluetoothGattService service = gatt.getService(client.serialPortServiceUUid);
            if (service != null) {
                txCharacteristic = service.getCharacteristic(client.serialPortTxCharacteristicUUid);
                rxCharacteristic = service.getCharacteristic(client.serialPortRxCharacteristicUUid);
            }

            boolean writeRequest = false;
            if (txCharacteristic != null) {
                final int txProperties = txCharacteristic.getProperties();
                writeRequest = (txProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            // Both characteristics are needed: TX for writes in send and RX for the replies.
            return txCharacteristic != null && rxCharacteristic != null;
        }

        @Override
        public Deque<Request> initGatt(final BluetoothGatt gatt) {
            // Enable notifications on the RX characteristic
            final Deque<Request> requests = new ArrayDeque<>();
            if (rxCharacteristic != null) {
                // Turns on notification delivery for RX, locally and on the device through its
                // configuration descriptor; replies arriving through it go to responseQueue.
                requests.add(Request.newEnableNotificationsRequest(rxCharacteristic));
            }
            return requests;
        }

        @Override
        public void onDeviceDisconnected() {
            // Forget the characteristics; they are looked up again on the next connection.
            txCharacteristic = null;
            rxCharacteristic = null;
        }

        @Override
        public void onDeviceReady() {
            super.onDeviceReady();
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
            final byte[] data = characteristic.getValue();
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicWrite(gatt, characteristic);
        }

        @Override
        public void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            // The characteristic's current value is queued as it is; an interrupted put drops this
            // packet after printing the stack trace.
            final byte[] data = characteristic.getValue();

            try {
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            final byte[] data = characteristic.getValue();

            try {
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMtuChanged(final int mtu) {
            super.onMtuChanged(mtu);
        }
    };

    @NonNull
    @Override
    public BleManagerGattCallback getGattCallback() {
        return gattCallback;
    }


    /**
     * Stops scanning after the first matching device.
     */
    public void connectToIMEI(String imei) {
        connectToIMEI(imei, true);
    }

    public void connectToIMEI(String imei, boolean stopScanOnConnect) {
        // Stored before the scan starts, so results are matched against this IMEI.
        this.imei = imei;

        enableBluetoothAndScan(true);
        this.stopScanOnConnect = stopScanOnConnect;
    }

    // Asks the user to turn Bluetooth on if needed; request code 20019 scans once it is enabled.
    private void enableBluetoothAndScan(boolean enable) {
        // On a device without a Bluetooth adapter nothing happens and no callback is made.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null){
            if (!adapter.isEnabled()) {
                final Intent enableBleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableBleIntent, enable ? 20019 : 20018);
            } else {
                scanForDevice();
            }
        }
    }

    /**
     * Scans for devices advertising the service UUID built from the client's partial number; low
     * latency and no hardware batching make results arrive one by one in onScanResult rather than
     * as batches.
     */
    private void scanForDevice() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        final ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false).build();

        List<ScanFilter> filterList = new ArrayList<>();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattUtil.toUuid(client.broadcastServicePartialNumber))).build();
        filterList.add(filter);

        scanner.startScan(filterList, settings, scanCallback);
    }

    /**
     * No callback: the reply is still taken from the queue and dropped.
     */
    public void send(final byte[] request) {
        send(request, null);
    }

    @Override
    public boolean disconnect() {
        // Drops packets still queued so that tasks for commands sent after a reconnect do not take
        // stale replies.
        if (responseQueue.size() > 0) {
            responseQueue.clear();
        }

        return super.disconnect();
    }

    /**
     * request must hold at least one byte, since its first byte is the command code the reply is
     * matched on. For example, sending {5, 1, 2} succeeds only if the next queued packet also
     * starts with 5; a packet starting with 6 is consumed and reported as ERR_TIMEOUT.
     */
    public void send(final byte[] request, BleCallback callback) {
        if (txCharacteristic == null) {
            if (null != callback) {
                callback.onResponse(new Response(BleError.ERR_UNKNOWN));
            }
            return;
        }

        if (client.mLogEnable) {
            Log.d("Send cmd : ", Arrays.toString(request));
        }

        writeCharacteristic(txCharacteristic, request);

        // handle the response
        executor.submit(new ResponseTask(request[0], callback));
    }

    public boolean isBluetoothStateOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        return adapter != null && adapter.isEnabled();
    }

    public void stopScan() {
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Starts scanning when Bluetooth was enabled through a scan request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request code continues the flow, and only when the user turned Bluetooth
        // on; 20018 and every other code are ignored.
        if (requestCode == 20019 && resultCode == Activity.RESULT_OK) {
            this.scanForDevice();
        }
    }

    public void onDestroy() {
        onDestroy(true);
    }

    /**
     * Steps run in order: stop the scan, close the connection, then interrupt the response task;
     * the executor is not recreated, so this instance cannot send again afterwards.
     */
    public void onDestroy(boolean stopScan) {
        if (stopScan) {
            stopScan();
        }
        close();

        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // The client's listener sees every result that passed the service filter, matching or
            // not.
            if (client.scanResultCallback != null) {
                client.scanResultCallback.onResult(result);
            }

            String broadcastImei = null;
            if (result.getScanRecord() != null) {
                // The device name is passed along with the raw advertisement bytes to extract the
                // advertised identifier; without a scan record it stays null and only the address
                // check can match.
                broadcastImei = Util.parseFromBytes(result.getScanRecord().getBytes(), result.getDevice().getName());
            }

            //if address of the scan result is equal to the address converted by imei, then connect to the service
            if (Util.convertImeiToAddr(imei).equals(result.getDevice().getAddress()) ||
                    (TextUtils.isEmpty(broadcastImei) == false && broadcastImei.length() == 12 && imei.endsWith(broadcastImei))) {
                connect(result.getDevice());
                // With stopScanOnConnect false, scanning continues after connecting, and connect()
                // runs again for every later matching result.
                if (stopScanOnConnect) {
                    BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                    if (scanner != null) {
                        scanner.stopScan(scanCallback);
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batches get no matching, since hardware batching is turned off in scanForDevice.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Scan failures are not passed on to the client or to any callback.
            super.onScanFailed(errorCode);
        }
    };


    /**
     * Waits on the executor thread for the next queued packet and reports it, or an error, to the
     * callback of one send.
     */
    class ResponseTask implements Runnable {
        /**
         * First byte of the sent request; a reply counts as the answer only if its first byte is
         * equal.
         */
        private byte commandCode;
        private BleCallback callback;

        public ResponseTask(byte commandCode, BleCallback callback) {
            this.commandCode = commandCode;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // poll returns null when no packet arrives within the timeout.
                byte[] response = responseQueue.poll(XiaoanBleApiClient.WRITE_TIME_OUT, TimeUnit.SECONDS);
                if (client.mLogEnable) {
                    Log.d("Recv rsp : ", Arrays.toString(response));
                }
                // Without a callback the reply is taken all the same and dropped, so that it is
                // not left queued for the next task.
                if (null == this.callback) {
                    return;
                }
                // A reply with a different first byte is reported the same way as a missing reply,
                // and it is not put back in the queue.
                if (response != null && response[0] == this.commandCode) {
                    this.callback.onResponse(new Response(response));
                } else {
                    this.callback.onResponse(new Response(BleError.ERR_TIMEOUT));
                }
            } catch (InterruptedException e) {
                // shutdownNow() in onDestroy interrupts the waiting task, so its callback receives
                // ERR_UNKNOWN instead of waiting out the 60 seconds; tasks not yet started are
                // dropped.
                if (null != this.callback) {
                    this.callback.onResponse(new Response(BleError.ERR_UNKNOWN));
                }
                e.printStackTrace();
            }
        }
    }
}
