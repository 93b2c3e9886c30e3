/*
 * Stand-in for XSnow's request builders (com.vise.xsnow.http.request): the parameters, tag and sending that
 * GetRequest, PostRequest and UploadRequest share. Every chained method returns the concrete request type.
 * A null parameter value is left out.
 */
package com.vise.xsnow.http.request;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String path;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    BaseRequest(String path) {
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R addParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return self();
    }

    public R addParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            addParam(entry.getKey(), entry.getValue());
        }
        return self();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** The HTTP request for this builder's URL, parameters and headers. */
    protected abstract Request.Builder build(HttpUrl url);

    @SuppressWarnings("unchecked")
    public <T> void request(final ACallback<T> callback) {
        Request request = build(ViseHttp.url(path)).tag(tag).build();
        final Call call = ViseHttp.client().newCall(request);
        ViseHttp.track(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                ViseHttp.deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(-1, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                final int status = response.code();
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                ViseHttp.deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        if (status >= 200 && status < 300) {
                            // Unlike XSnow, which converts the body into the callback's type, this
                            // passes the raw string through an unchecked cast. A callback declared
                            // with a type other than String therefore throws ClassCastException
                            // when onSuccess is called.
                            callback.onSuccess((T) body);
                        } else {
                            callback.onFail(status, body);
                        }
                    }
                });
            }
        });
    }
}
