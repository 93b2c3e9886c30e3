/*
 * Sends a POST with the given map as parameters and handles the reply asynchronously in the
 * callback. A code of 1 shows msg as a toast, while any other code reads data.userinfo and only
 * logs it. A JSON error is printed, and a network failure shows a generic toast. The method
 * returns null right away, before the reply arrives, so callers get no data from it.
 */
package com.sysalix.shengshi.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtil {
    public   String   togohttp(HashMap hashMap, String url, final Context context){
        ViseHttp.POST(url)
                .addParams(hashMap)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("返回参数是",data+"");
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // Throws JSONException when data or userinfo is absent, which ends
                                // in the catch.
                                JSONObject userinfo = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                             Log.e("返回的object是",userinfo.toString()+"");


                                }
                            } catch (JSONException e1){
                            e1.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(context,"访问失败",Toast.LENGTH_SHORT).show();
                    }
                });

        return  null;
    }
}
