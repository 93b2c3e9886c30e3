/*
 * Stand-in for XSnow's ACallback (com.vise.xsnow.http.callback): the raw response body goes to onSuccess,
 * a transport error or a non-2xx answer to onFail. Both run on the main thread.
 */
package com.vise.xsnow.http.callback;

public abstract class ACallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFail(int errCode, String errMsg);
}
