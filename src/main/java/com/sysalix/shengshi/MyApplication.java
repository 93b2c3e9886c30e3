/*
 * The app's Application: points ViseHttp at the backend's base URL (the server_url string), so that the
 * screens' relative paths such as "user/login" reach it. It also keeps itself for helpers that are
 * called without a Context (MapUtil).
 */
package com.sysalix.shengshi;

import android.app.Application;
import android.content.Context;

import com.vise.xsnow.http.ViseHttp;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ViseHttp.CONFIG().baseUrl(getString(R.string.server_url));
    }
}
