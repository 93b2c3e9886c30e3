/*
 * Shows a second login form with phone and code fields and posts them to user/login, storing the
 * returned token. The title bar's left button finishes the screen, its right text opens
 * RegisterActivity, and the password link opens LoginActivity. Clicks on the form reach onClick by
 * view id.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivitybycode extends BaseActivity implements View.OnClickListener {
    private EditText loginPhone;
    private EditText loginCode;
    private CountButton codeButton;
    private Button loginButton;
    private Context context;
    private TitleView titleView;
    private Bitmap bitmap;
    private TextView loginbypass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_loginbycode);
        initTitleView();
        initView();
        initListen();
    }

    /**
     * After each edit the watcher calls isPhoneNumber on the phone text; the branch on its result
     * is empty, so the screen does not change.
     */
    private void initListen() {


        loginPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = loginPhone.getText().toString();

                if (isPhoneNumber(phone)){

                }


            }
        });
    }


    /**
     * Only the login button and the password link get this activity as their click listener.
     */
    private void initView() {

        loginPhone = findViewById(R.id.login_phone);
        loginCode = findViewById(R.id.login_pass);
        loginButton =  findViewById(R.id.login_button);
        loginbypass =  findViewById(R.id.logingbypass);
        loginbypass.setOnClickListener(this);
        loginButton.setOnClickListener(this);

    }

    private void initTitleView() {
        //标题栏属性和监听
        titleView =  findViewById(R.id.login_user_title);
        // The left button closes this screen, returning to whatever started it.
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("验证码登录");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightText("注册");
        titleView.setRightTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivitybycode.this, RegisterActivity.class));

            }
        });


    }

    @Override
    public void onClick(View batton) {

            switch (batton.getId()) {
                // Logs only; no request is made.
                case R.id.code_button:

                    Log.e("11111111","1111");
                    break;
                case R.id.login_button:
                    // The code field's text is posted as "password" and the phone as "account",
                    // whereas LoginActivity posts "username".
                    Map<String, String> params = new HashMap<>();
                    params.put("account", loginPhone.getText().toString());
                    params.put("password", loginCode.getText().toString());
                    ViseHttp.POST("user/login")
                            .addParams(params)
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.e("data is",data+"");

                                    try {
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        // Code 1 shows the server message; any other code stores
                                        // only the token and leaves this screen open, and a reply
                                        // without data.userinfo.token is printed and ignored.
                                        if (code == 1) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            JSONObject json = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                            SpUtil.putString(context, "token", json.getString("token"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;
                case R.id.logingbypass:
                    // Starts LoginActivity on top without finishing this screen.
                    startActivity(new Intent(this,LoginActivity.class));
                    break;
            }

    }
}
