package com.cyvivan.sdk.listeners;

import com.cyvivan.sdk.ble.model.Response;

/**
 * 指令结果回调, called on a worker thread.
 */
public interface BleCallback {
    void onResponse(Response response);
}
