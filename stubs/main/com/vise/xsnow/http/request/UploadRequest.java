/*
 * Stand-in for XSnow's UploadRequest: parameters and image files go as a multipart form.
 */
package com.vise.xsnow.http.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadRequest extends BaseRequest<UploadRequest> {
    private final Map<String, File> files = new LinkedHashMap<>();

    public UploadRequest(String path) {
        super(path);
    }

    public UploadRequest addImageFile(String key, File file) {
        if (file != null) {
            files.put(key, file);
        }
        return this;
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            body.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        return new Request.Builder().url(url).post(body.build());
    }
}
