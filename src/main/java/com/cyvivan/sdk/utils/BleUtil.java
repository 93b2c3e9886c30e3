package com.cyvivan.sdk.utils;

public class BleUtil {

    /**
     * 构建指令帧 [cmd][length][token][data][checksum], the layout BleResponse reads replies in:
     * length counts the token and data bytes, and the checksum is the sum of all bytes before it,
     * modulo 256.
     */
    public static byte[] buildCmd(byte cmd, byte[] data, byte[] token) {
        int length = token.length + data.length;
        byte[] frame = new byte[length + 3];
        frame[0] = cmd;
        frame[1] = (byte) length;
        System.arraycopy(token, 0, frame, 2, token.length);
        System.arraycopy(data, 0, frame, 2 + token.length, data.length);
        byte checksum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            checksum += frame[i];
        }
        frame[frame.length - 1] = checksum;
        return frame;
    }
}
