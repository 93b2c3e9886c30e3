/*
 * Checks a device response frame and maps it to a BleError. The frame is cut to its declared
 * length and verified by checksum. It is then read as an error code, a status report turned into
 * JSON, or plain success.
 */
package com.cyvivan.sdk.utils;

import com.cyvivan.sdk.ble.model.BleError;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BleResponse {

    public BleError resolveResult(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }

        // Byte 1 is the payload length, plus command, length and checksum bytes: a length of 1
        // gives a 4-byte frame, and any bytes after it are dropped.
        int frameLength = bytes[1] + 2 + 1;
        if (bytes[1] < 0 || frameLength > bytes.length) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }

        byte[] data = Arrays.copyOfRange(bytes, 0, frameLength);
        //校验数据正确性
        if (!verifyChecksum(data)) {
            return BleError.ERR_RSP_CHECK_FAILED;
        }

        //返回的数据是4个字节且第三个字节不是0x00时，表示失败
        if (data.length == 4 && data[2] != 0x00) {
            return BleError.fromErrCode(data[2]);
        }

        //如果返回的第一位字节码是0x21，那么就表示是整体状态数据
        if (data[0] == BleCmd.GET_STATUS) {
            // A status frame needs bytes 0 to 8: command, length, status, gsm, flag bits and a
            // four-byte voltage.
            if (data.length < 9) {
                return BleError.ERR_RSP_CHECK_FAILED;
            }
            return BleError.buildStatus(0, statusToJson(data));
        }

        return BleError.ERR_OK;
    }

    //校验数据正确性
    private boolean verifyChecksum(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        byte checksum = data[data.length - 1];
        byte count = 0;
        for (byte temp : data) {
            count += temp;
        }
        // The sum of all bytes, checksum included, equals twice the checksum modulo 256 exactly
        // when the earlier bytes sum to the checksum.
        return count == (byte) (checksum + checksum);
    }

    private String statusToJson(byte[] data) {
        byte bStatus = data[2];
        byte gsm = data[3];
        byte b4 = data[4];

        int voltage = bytesToInt(data, 5);

        JSONObject json = new JSONObject();
        try {
            json.put("gsm", gsm);
            json.put("defend", b4 & 1);
            // Each comparison yields 1 exactly when its masked bit is set, since the masked value
            // is 0 or the bit itself.
            json.put("wheelLock", (b4 & 4) <= 2 ? 0 : 1);
            json.put("acc", (b4 & 2) <= 1 ? 0 : 1);
            json.put("seatLock", (b4 & 8) <= 3 ? 0 : 1);
            json.put("voltageMv",voltage);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    //byte[]转int的方法（高字节在前面）
    public static int bytesToInt(byte[] bArr, int offset) {
        // Reads four bytes from offset in big-endian order, ByteBuffer's default.
        return ((ByteBuffer) ((Buffer) ByteBuffer.wrap(bArr)).position(offset)).getInt();
    }
}
