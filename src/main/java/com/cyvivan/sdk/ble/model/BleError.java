package com.cyvivan.sdk.ble.model;

/**
 * 指令结果: code 0 is success; a device's own error codes (1 to 255) come through fromErrCode, and
 * the errors found on this side are negative so that they never clash with them. status is a
 * message, or the status JSON of a GET_STATUS reply.
 */
public class BleError {
    public static final BleError ERR_OK = new BleError(0, "成功");
    public static final BleError ERR_UNKNOWN = new BleError(-1, "未知错误");
    public static final BleError ERR_TIMEOUT = new BleError(-2, "超时");
    public static final BleError ERR_RSP_CHECK_FAILED = new BleError(-3, "校验失败");

    public final int code;
    public final String status;

    private BleError(int code, String status) {
        this.code = code;
        this.status = status;
    }

    /**
     * The error byte of a device's reply, read unsigned.
     */
    public static BleError fromErrCode(byte errCode) {
        int code = errCode & 0xFF;
        return new BleError(code, "设备错误:" + code);
    }

    public static BleError buildStatus(int code, String statusJson) {
        return new BleError(code, statusJson);
    }
}
