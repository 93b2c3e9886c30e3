/*
 * Adds a device to the user's account by scanning a code. Tapping the add image opens
 * CaptureActivity with "isbind" set, and the result comes back in onActivityResult. The scanned
 * text is split on "&" into the lot id, type and share id, which are POSTed with the token to
 * device/scanBind. The response code then keeps the user here, sends them to login, or opens
 * MyDeviceNewActivity and closes this screen.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONObject;

public class BindBikeActivity extends BaseActivity {
    private TitleView bindbikeTitle;
    private ImageView bindbikeAdd;

    /**
     * Stored login token read once in onCreate; after a 1000 response it is cleared in storage but
     * this field keeps the old value.
     */
    private String user_token;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindbike);
        user_token = SpUtil.getString(getApplicationContext(), "token");
        initTitleView();
        initView();
    }
    private void initTitleView(){
        bindbikeTitle = (TitleView) findViewById(R.id.bindbike_title);
        bindbikeTitle.setLeftBtnImageRes(R.mipmap.title_back);
        bindbikeTitle.setTitleText("添加设备");
        bindbikeTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initView() {
        bindbikeAdd = (ImageView) findViewById(R.id.bindbike_add);
        bindbikeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 1001 is passed, but onActivityResult checks only the result code,
                // so the scanner must return 1001 as its result code.
                startActivityForResult(new Intent(BindBikeActivity.this, CaptureActivity.class).putExtra("isbind", true), 1001);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled scan, is ignored with no message.
        if (resultCode == 1001) {
            try {
                Log.e("扫描结果", data.getStringExtra("data") + "--" + requestCode + "---" + resultCode);
                String bindtext = data.getStringExtra("data");
                // Fields are positional: "A&B&C" gives lot_id "A", type "B" and share_id "C".
                // Fewer than three parts or a null intent throws, and the outer catch tells the
                // user the code is not valid; no request is sent.
                String lot_id = bindtext.split("&")[0];
                String type = bindtext.split("&")[1];
                String share_id = bindtext.split("&")[2];
                Log.e("绑定参数", lot_id + "--" + type + "---" + share_id + "---" + user_token);
                ViseHttp.POST("device/scanBind")
                        .addParam("token", user_token)
                        .addParam("type", type)
                        .addParam("lot_id", lot_id)
                        .addParam("share_id", share_id)
                        .tag("2")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("绑定结果", data);
                                try {
                                    int code = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");
                                    // Code 1 shows the server's message and leaves this screen
                                    // open so the user can scan again.
                                    if (code == 1) {
                                        Toast.makeText(BindBikeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    } else if (code == 1000) {
                                        Toast.makeText(BindBikeActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                        SpUtil.putString(BindBikeActivity.this, "token", null);
                                        startActivity(new Intent(BindBikeActivity.this, LoginActivity.class));
                                        finish();
                                    } else {
                                        Toast.makeText(BindBikeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(BindBikeActivity.this, MyDeviceNewActivity.class));
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(BindBikeActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BindBikeActivity.this, "二维码无效", Toast.LENGTH_SHORT).show();
            }
        }

    }
    @Override
    protected void onDestroy() {
        // Pending bind requests are cancelled by their tag before teardown so a late response does not
        // start screens from a destroyed activity; the device list's first load goes on.
        ViseHttp.cancelTag("2");
        super.onDestroy();
    }
}
