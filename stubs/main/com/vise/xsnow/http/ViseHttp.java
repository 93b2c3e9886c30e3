/*
 * Stand-in for XSnow's ViseHttp (com.vise.xsnow.http), which no registry serves: only the members that the
 * app calls. It does real HTTP through OkHttp against the configured base URL, and answers each request's
 * callback on the main thread; a cancelled request never calls back.
 */
package com.vise.xsnow.http;

import android.os.Handler;
import android.os.Looper;

import com.vise.xsnow.http.request.GetRequest;
import com.vise.xsnow.http.request.PostRequest;
import com.vise.xsnow.http.request.UploadRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ViseHttp {
    private static final Config CONFIG = new Config();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final List<Call> CALLS = new ArrayList<>();
    private static Handler mainHandler;

    public static class Config {
        private String baseUrl;

        public Config baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }

    public static Config CONFIG() {
        return CONFIG;
    }

    public static GetRequest GET(String path) {
        return new GetRequest(path);
    }

    public static PostRequest POST(String path) {
        return new PostRequest(path);
    }

    public static UploadRequest UPLOAD(String path) {
        return new UploadRequest(path);
    }

    /** The path resolved against the base URL; an absolute URL stays as it is. */
    public static HttpUrl url(String path) {
        HttpUrl url = HttpUrl.get(CONFIG.baseUrl).resolve(path);
        if (url == null) {
            throw new IllegalArgumentException("bad path: " + path);
        }
        return url;
    }

    public static OkHttpClient client() {
        return CLIENT;
    }

    /** Runs the callback on the main thread, unless its call has been cancelled by then. */
    public static void deliver(final Call call, final Runnable callback) {
        synchronized (ViseHttp.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CALLS) {
                    if (call.isCanceled() || !CALLS.remove(call)) {
                        return;
                    }
                }
                callback.run();
            }
        });
    }

    public static void track(Call call) {
        synchronized (CALLS) {
            CALLS.add(call);
        }
    }

    public static void cancelTag(Object tag) {
        synchronized (CALLS) {
            for (Call call : new ArrayList<>(CALLS)) {
                if (tag != null && tag.equals(call.request().tag())) {
                    call.cancel();
                    CALLS.remove(call);
                }
            }
        }
    }

    public static void cancelAll() {
        synchronized (CALLS) {
            for (Call call : CALLS) {
                call.cancel();
            }
            CALLS.clear();
        }
    }
}
