package com.cyvivan.sdk.ble.model;

import com.cyvivan.sdk.utils.BleResponse;

/**
 * 指令回复, as handed to BleCallback: code 0 is success.
 */
public class Response {
    public int code;
    public String status;

    public Response(BleError error) {
        this.code = error.code;
        this.status = error.status;
    }

    /**
     * @param reply the reply frame as the device sent it
     */
    public Response(byte[] reply) {
        this(new BleResponse().resolveResult(reply));
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", status=" + status + "}";
    }
}
