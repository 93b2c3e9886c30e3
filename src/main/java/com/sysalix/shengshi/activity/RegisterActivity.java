/*
 * Collects a user name, password and phone number and posts them as form params to "user/register"
 * through ViseHttp when the register button is tapped. The response body is parsed as JSON. Its
 * "msg" is always shown as a toast, and a "code" of "0" sends the user to LoginActivity and closes
 * this screen. Views must be bound before any click can arrive, which onCreate ensures by running
 * setContentView, initTitleView and initView in that order.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    TitleView titleView;
    private Context context;
    private EditText Register_name;         //用户名控件
    private EditText Register_pass;         //密码控件
    private EditText RegisterPhone;         //手机号控件
    private EditText RegisterCode;          //验证码控件
    private Button RegisterButton;          //注册按钮
    private CountButton codeButton;         //获取验证码按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once so the anonymous listeners and the HTTP callback can use it for toasts and
        // intents.
        context=this;
        // Must come before initTitleView and initView, because both look up views in this layout.
        setContentView(R.layout.activity_register2);
        initTitleView();
        initView();
    }

    private void initView() {
        Register_name=(EditText)findViewById(R.id.Register_name);
        Register_pass=(EditText)findViewById(R.id.Register_pss);
        RegisterPhone=(EditText)findViewById(R.id.Register_phone);
        RegisterButton=(Button)findViewById(R.id.Register_button);
        // Only the register button gets a listener; the text fields are read at click time.
        RegisterButton.setOnClickListener(this);
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.Register_user_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("注册");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.Register_button:
                // Raw HashMap of form fields. Values are sent exactly as typed, with no trimming
                // or emptiness check, so an empty field goes out as an empty string.
                HashMap params = new HashMap();
                params.put("username", Register_name.getText().toString());
                params.put("password", Register_pass.getText().toString());
                params.put("mobile",RegisterPhone.getText().toString());
                // Only the keys are logged, which keeps the password out of the log.
                Log.e("请求参数是", "" + params.keySet());
                ViseHttp.POST("user/register")
                        .addParams(params)
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("data is", "" + data);
                                try {
                                    // The body is parsed once per field. A non-JSON body or a
                                    // missing "code" or "msg" throws JSONException, which prints
                                    // a stack trace and shows the network error toast.
                                    String code=new JSONObject(data).getString("code");
                                    String msg= new JSONObject(data).getString("msg");
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    // Any other code, for example "1", leaves the form filled so
                                    // the user can correct it and retry.
                                    if (code.equals("0")){
                                        startActivity(new Intent(context,LoginActivity.class));
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败哦","" + errMsg);
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
        }
    }
}
