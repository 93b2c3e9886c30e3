/*
 * Stand-in for the e-bike's Bluetooth lock, a device, on Robolectric's Bluetooth shadows. It advertises the
 * service number 0x5841 with its IMEI (as the MAC address its IMEI maps to and as the manufacturer data),
 * serves the serial-port service (commands written to TX, replies notified on RX) and answers each command
 * frame [cmd][length][token][data][checksum] with a reply frame [cmd][length][body][checksum], keeping its
 * own state: defend, acc, seat lock, back-wheel lock and voltage. As a real lock, it notifies a connection
 * only after the phone has switched notifications on through RX's configuration descriptor (0x2902).
 *
 * Threading, as the shadows do it: advertisements go out every 100 ms of the main looper's clock, and a new
 * connection comes up in a task posted to the main looper, so both need the main looper to run (and its
 * clock to advance, for advertising). Replies are notified synchronously from within the phone's write.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class LockStandIn {
    private static final UUID SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    private static final UUID TX = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    private static final UUID RX = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final short ADVERTISED_SERVICE = 0x5841;
    private static final byte[] TOKEN = {10, 10, 5, 5};
    private static final long ADVERTISING_INTERVAL_MS = 100;
    private static final int RSSI = -60;
    private static final byte GSM = 15;
    // reply codes: 0 done, 1 refused (bad frame or token, unknown command)
    private static final byte OK = 0;
    private static final byte REFUSED = 1;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] advertisement = new byte[62];
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    private boolean defend = true;
    private boolean acc;
    private boolean seatLock = true;
    private boolean wheelLock;
    private final int voltageMv = 48000;
    private boolean garbleNextReply;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, RSSI, advertisement);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /**
     * Switches on a lock with this 15-digit IMEI within the phone's reach; it advertises from then on.
     */
    public static LockStandIn install(String imei) {
        return new LockStandIn(imei);
    }

    private LockStandIn(String imei) {
        // MAC address: the last twelve digits in pairs, last pair first ("123456789012345" gives "45:23:01:89:67:45")
        StringBuilder address = new StringBuilder();
        for (int end = 15; end > 3; end -= 2) {
            address.append(imei, end - 2, end).append(end > 5 ? ":" : "");
        }
        device = adapter.getRemoteDevice(address.toString());
        shadowOf(device).setGattConnectionInterceptor(this::accept);

        // flags; complete list of 16-bit service UUIDs; manufacturer data: the last twelve digits as BCD
        ByteBuffer ad = ByteBuffer.wrap(advertisement);
        ad.put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) ADVERTISED_SERVICE, (byte) (ADVERTISED_SERVICE >> 8), 7, (byte) 0xFF});
        for (int i = 3; i < 15; i += 2) {
            ad.put((byte) ((imei.charAt(i) - '0') << 4 | (imei.charAt(i + 1) - '0')));
        }

        service.addCharacteristic(new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        handler.post(advertise);
    }

    /**
     * The next reply goes out with a wrong checksum, as radio noise would leave it.
     */
    public void garbleNextReply() {
        garbleNextReply = true;
    }

    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    private byte[] answer(byte[] frame) {
        byte cmd = frame[0];
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        if (frame.length < 2 + TOKEN.length + 1 || frame[1] != frame.length - 3 || sum != frame[frame.length - 1]
                || !Arrays.equals(Arrays.copyOfRange(frame, 2, 2 + TOKEN.length), TOKEN)) {
            return reply(cmd, REFUSED);
        }
        byte[] data = Arrays.copyOfRange(frame, 2 + TOKEN.length, frame.length - 1);
        // for the switches the data byte is the new state: 1 on (locked), 0 off (released)
        boolean on = data.length > 0 && data[0] != 0;
        switch (cmd) {
            case 0x20:
                defend = on;
                break;
            case 0x27:
                acc = on;
                break;
            case 0x24:
                seatLock = on;
                break;
            case 0x25:
                wheelLock = on;
                break;
            case 0x21:
                int flags = (defend ? 1 : 0) | (acc ? 2 : 0) | (wheelLock ? 4 : 0) | (seatLock ? 8 : 0);
                return reply(cmd, ByteBuffer.allocate(7).put(OK).put(GSM).put((byte) flags).putInt(voltageMv).array());
            case 0x26: // reboot
            case 0x28: // sound
            case 0x30: // shutdown
                break;
            default:
                return reply(cmd, REFUSED);
        }
        return reply(cmd, OK);
    }

    private byte[] reply(byte cmd, byte... body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = cmd;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        if (garbleNextReply) {
            garbleNextReply = false;
            frame[frame.length - 1]++;
        }
        return frame;
    }

    /**
     * The link to one phone connection: passes the shadow's callbacks on to the phone's, and answers what
     * the phone writes to TX.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private boolean notifying;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicWrite(gatt, characteristic, status);
            if (TX.equals(characteristic.getUuid())) {
                byte[] reply = answer(characteristic.getValue());
                if (notifying) {
                    rx.setValue(reply);
                    phone.onCharacteristicChanged(gatt, rx, reply);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == rx) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            phone.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            phone.onMtuChanged(gatt, mtu, status);
        }
    }
}
