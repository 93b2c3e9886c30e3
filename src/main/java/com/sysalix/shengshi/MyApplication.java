/*
 * The app's Application: points ViseHttp at the backend's base URL (the server_url string), so that the
 * screens' relative paths such as "user/login" reach it.
 */
package com.sysalix.shengshi;

import android.app.Application;

import com.vise.xsnow.http.ViseHttp;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ViseHttp.CONFIG().baseUrl(getString(R.string.server_url));
    }
}
