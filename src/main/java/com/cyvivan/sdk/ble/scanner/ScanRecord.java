package com.cyvivan.sdk.ble.scanner;

import android.os.ParcelUuid;

import com.cyvivan.sdk.utils.GattUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广播数据: the raw advertisement bytes and the service UUIDs listed in them.
 */
public class ScanRecord {
    private final byte[] bytes;
    private final List<ParcelUuid> serviceUuids;

    private ScanRecord(byte[] bytes, List<ParcelUuid> serviceUuids) {
        this.bytes = bytes;
        this.serviceUuids = serviceUuids;
    }

    /**
     * Reads the advertising structures [length][type][data], length counting the type byte, up to
     * the first zero length. Service UUID lists (types 0x02 to 0x07) hold 16-, 32- or 128-bit
     * UUIDs, little-endian. A malformed structure ends the parse with what was read so far.
     */
    public static ScanRecord parseRecord(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        int index = 0;
        while (index < bytes.length) {
            int length = bytes[index++] & 0xFF;
            if (length == 0 || index + length > bytes.length) {
                break;
            }
            int type = bytes[index] & 0xFF;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4 : type == 0x06 || type == 0x07 ? 16 : 0;
            ByteBuffer data = ByteBuffer.wrap(bytes, index + 1, length - 1).order(ByteOrder.LITTLE_ENDIAN);
            while (size > 0 && data.remaining() >= size) {
                if (size == 2) {
                    uuids.add(new ParcelUuid(GattUtil.toUuid(data.getShort() & 0xFFFFL)));
                } else if (size == 4) {
                    uuids.add(new ParcelUuid(GattUtil.toUuid(data.getInt() & 0xFFFFFFFFL)));
                } else {
                    long lsb = data.getLong();
                    uuids.add(new ParcelUuid(new UUID(data.getLong(), lsb)));
                }
            }
            index += length;
        }
        return new ScanRecord(bytes, uuids);
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "ScanRecord{serviceUuids=" + serviceUuids + "}";
    }
}
