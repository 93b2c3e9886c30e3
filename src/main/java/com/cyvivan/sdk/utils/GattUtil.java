package com.cyvivan.sdk.utils;

import java.util.UUID;

public class GattUtil {
    // Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB
    private static final long BASE_UUID_MSB = 0x0000000000001000L;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    /**
     * Puts a 16-bit (or 32-bit) assigned number into the base UUID: 0x5841 gives
     * 00005841-0000-1000-8000-00805f9b34fb.
     */
    public static UUID toUuid(long number) {
        return new UUID(BASE_UUID_MSB | (number << 32), BASE_UUID_LSB);
    }
}
