/*
 * Stand-in for XSnow's GetRequest: the parameters go in the query string.
 */
package com.vise.xsnow.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String path) {
        super(path);
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get();
    }
}
