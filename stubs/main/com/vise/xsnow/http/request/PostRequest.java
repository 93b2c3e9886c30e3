/*
 * Stand-in for XSnow's PostRequest: parameters and form fields go as a url-encoded form body.
 */
package com.vise.xsnow.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PostRequest(String path) {
        super(path);
    }

    public PostRequest addForm(String key, Object value) {
        return addParam(key, value == null ? null : String.valueOf(value));
    }

    public PostRequest addHeader(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return this;
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
