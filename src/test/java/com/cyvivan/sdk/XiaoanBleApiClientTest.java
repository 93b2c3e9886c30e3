/*
 * Runs XiaoanBleApiClient under Robolectric against a lock that LockStandIn.install registers for
 * IMEI. setUp enables the shadow adapter and builds a client whose state listener appends connect,
 * disconnect, ready and error to events; tearDown disconnects and destroys it. connectTo advances
 * the main looper so scanning and connecting finish, and send turns a callback command into a
 * blocking wait for its Response. The cases cover connection order, acc reporting, pairing replies
 * with commands, checksum failure, an unknown IMEI, a refused Bluetooth request and the scanner
 * compat layer.
 */
package com.cyvivan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.cyvivan.sdk.ble.model.BleError;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.BluetoothLeScannerCompat;
import com.cyvivan.sdk.ble.scanner.ScanCallback;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.ble.scanner.ScanSettings;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.device.LockStandIn;

/**
 * The Bluetooth lock through XiaoanBleApiClient, as UnlockActivity and IsUsingNewActivity drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoanBleApiClientTest {
    private static final String IMEI = "865970031234567";

    /**
     * Events are added in callback order and compared through toString, so "[connect, ready]"
     * checks both which events came and their order.
     */
    private final List<String> events = new ArrayList<>();
    private LockStandIn lock;
    private XiaoanBleApiClient client;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lock = LockStandIn.install(IMEI);
        client = new XiaoanBleApiClient.Builder(RuntimeEnvironment.getApplication())
                .setBleStateChangeListener(new BleStateChangeListener() {
                    @Override
                    public void onConnect(BluetoothDevice device) {
                        events.add("connect");
                    }

                    @Override
                    public void onDisConnect(BluetoothDevice device) {
                        events.add("disconnect");
                    }

                    @Override
                    public void onDeviceReady(BluetoothDevice device) {
                        events.add("ready");
                    }

                    @Override
                    public void onReadRemoteRssi(int rssi) {
                    }

                    @Override
                    public void onError(BluetoothDevice device, String message, int errorCode) {
                        events.add("error");
                    }

                    @Override
                    public void onBleAdapterStateChanged(int state) {
                    }
                }).build();
    }

    @After
    public void tearDown() {
        client.disConnect();
        client.onDestroy();
    }

    private void connectTo(String imei) {
        client.connectToIMEI(imei);
        // Two seconds of looper time let the posted scan and connection steps run. Without this
        // idle, those callbacks stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private interface Command {
        void send(BleCallback callback);
    }

    private Response send(Command command) throws InterruptedException {
        // The callback may run on another thread, and the queue hands its response over. poll
        // returns null after 10 s, which fails the assertion with "no response".
        final BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
        command.send(new BleCallback() {
            @Override
            public void onResponse(Response response) {
                responses.add(response);
            }
        });
        Response response = responses.poll(10, TimeUnit.SECONDS);
        assertTrue("no response", response != null);
        return response;
    }

    @Test
    public void connectsByImeiAndGetsReady() {
        connectTo(IMEI);
        assertEquals("[connect, ready]", events.toString());
    }

    @Test
    public void accSetOnIsReportedByStatus() throws Exception {
        connectTo(IMEI);
        // Status reports acc 0 before setAcc(true) and acc 1 after it, and each reply must carry
        // code 0.
        assertEquals(0, new JSONObject(send(client::getStatus).status).getInt("acc"));
        assertEquals(0, send(callback -> client.setAcc(true, callback)).code);

        Response status = send(client::getStatus);
        assertEquals(0, status.code);
        assertEquals(1, new JSONObject(status.status).getInt("acc"));
    }

    @Test
    public void replyToASendWithoutCallbackIsNotTakenByTheNext() throws Exception {
        connectTo(IMEI);
        // The setAcc reply has no callback. It must be dropped rather than handed to the getStatus
        // below, whose status must then show acc 1.
        client.setAcc(true, null);
        Response status = send(client::getStatus);
        assertEquals(0, status.code);
        assertEquals(1, new JSONObject(status.status).getInt("acc"));
    }

    @Test
    public void manySendsWithoutCallbackDoNotBlockTheLink() throws Exception {
        connectTo(IMEI);
        // Eleven sends without callbacks run from a daemon thread. If any send blocks, the thread
        // is still alive after the 5 s join, and as a daemon it does not hold the JVM open.
        Thread sender = new Thread(() -> {
            for (int i = 0; i < 11; i++) {
                client.getStatus(null);
            }
        });
        sender.setDaemon(true);
        sender.start();
        sender.join(5000);
        assertFalse("sender blocked", sender.isAlive());
    }

    @Test
    public void commandsSentTogetherEachGetTheirOwnReply() throws Exception {
        connectTo(IMEI);
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // Forty commands are in flight, alternating status and find. Each must get a reply with
        // code 0 within 10 s. The reply string doubles as the assertion message, so a missing
        // reply fails as null.
        for (int i = 0; i < 20; i++) {
            client.getStatus(response -> replies.add("status " + response.code));
            client.findCar(response -> replies.add("find " + response.code));
        }
        for (int i = 0; i < 40; i++) {
            String reply = replies.poll(10, TimeUnit.SECONDS);
            assertTrue(reply, reply != null && reply.endsWith(" 0"));
        }
    }

    @Test
    public void replyWithBadChecksumFails() throws Exception {
        connectTo(IMEI);
        // Only the next reply is garbled, and the client reports ERR_RSP_CHECK_FAILED's code
        // instead of a status.
        lock.garbleNextReply();
        assertEquals(BleError.ERR_RSP_CHECK_FAILED.code, send(client::getStatus).code);
    }

    @Test
    public void imeiThatNoDeviceAdvertisesNeverConnects() {
        // No device advertises this IMEI, so not even an error event is recorded.
        connectTo("865970039999999");
        assertEquals("[]", events.toString());
    }

    @Test
    public void declinedBluetoothRequestStartsNoScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, a canceled result for request code 20019 must leave no LE scan
        // callback registered.
        client.onActivityResult(20019, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanGoesOnWhenThePowerSavingScanStopsDuringItsRest() {
        final List<ScanResult> results = new ArrayList<>();
        ScanCallback saving = new ScanCallback() {
        };
        ScanCallback continuous = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                results.add(result);
            }
        };
        // The low-power and low-latency scans run together for 1 s. Once the low-power scan stops,
        // results is cleared, so only what the low-latency scan reports in the next 6 s counts.
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build(), saving);
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), continuous);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scanner.stopScan(saving);
        results.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        scanner.stopScan(continuous);
        assertFalse(results.isEmpty());
    }
}
