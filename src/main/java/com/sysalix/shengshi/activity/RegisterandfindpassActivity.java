/*
 * One screen serves both account registration and password reset, chosen by the boolean extra
 * "isrerister" (default true). The "iswx" and "openid" extras add a WeChat-authorised registration
 * path. The phone field gates the SMS-code button at exactly 11 characters, and the
 * confirm-password field gates the submit button. Both buttons post to ViseHttp endpoints through
 * the shared requestparam map. A successful registration saves token, mobile and invite_code
 * through SpUtil and restarts the task at MainActivity1, while a successful reset restarts it at
 * LoginActivity.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterandfindpassActivity extends BaseActivity implements View.OnClickListener {
    TitleView titleView;
    private Context context;
    private EditText Register_name;         //用户名控件
    private EditText Register_pass;         //密码控件
    private EditText Confirm_pass;          //确认密码控件
    private EditText RegisterPhone;         //手机号控件
    private EditText Register_code;          //验证码控件
    private Button RegisterButton;          //注册及找回密码按钮
    private CountButton codeButton;         //获取验证码按钮
    private TextView shiyongxieyi;          //使用协议
    private TextView yinsishengming;          //隐私声明
    private CheckBox shiyongxieyi_text;      //同意使用协议
    /**
     * Read in onCreate before initTitleView and initView, which both branch on it, so it has to be
     * set first.
     */
    private boolean isregister;             //注册还是找回密码跳转过来的
    private boolean iswx;                   //是否是微信授权后注册
    private TextView ihaveaccount;
    private String openid;          //微信授权后获取的openid
    /**
     * Shared by the submit request and the SMS-code request. Submit clears it before filling it,
     * while the SMS branch only adds or overwrites "username" and "type" on whatever is already
     * there.
     */
    private HashMap requestparam=new HashMap();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_register3);
        // The extra key is spelled "isrerister". A caller using any other key gets the default
        // true and opens the register variant.
        isregister=getIntent().getBooleanExtra("isrerister",true);
        iswx=getIntent().getBooleanExtra("iswx",false);
        // Null when the extra is absent. It is sent only when iswx is true, and it is passed on by
        // the "ihaveaccount" link.
        openid=getIntent().getStringExtra("openid");
        initTitleView();
        initView();
        initListener();
    }

    private void initListener() {
        // The submit button's enabled state is recomputed only when the confirm-password text
        // changes. Edits to the other three fields take effect the next time this field is edited.
        Confirm_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All four fields must be non-empty. For example, phone with 11 digits, password
                // "abc123", confirm "abc123" and an empty code keeps the button disabled and
                // coloured item_line.
                if(RegisterPhone.getText().toString().length()==0
                        ||Register_pass.getText().toString().length()==0
                        ||Confirm_pass.getText().toString().length()==0
                        ||Register_code.getText().toString().length()==0){
                    RegisterButton.setEnabled(false);
                    RegisterButton.setBackgroundColor(getResources().getColor(R.color.item_line));
                }else {
                    RegisterButton.setEnabled(true);
                    RegisterButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
            }
        });
        RegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i("011111", "afterTextChanged: editable="+editable);
                // This is a length check only. Exactly 11 characters enables the code button,
                // while 10 or 12 disables it; the content is not checked for digits.
                if (RegisterPhone.getText().length() != 11){
                    codeButton.setEnabled(false);
                }else {
                    codeButton.setEnabled(true);
                }
            }
        });
    }

    private void initView() {
        Register_code=(EditText)findViewById(R.id.input_code);
        Register_pass=(EditText)findViewById(R.id.input_pass);
        RegisterPhone=(EditText)findViewById(R.id.input_phone);
        RegisterButton=(Button)findViewById(R.id.registeruser_button);
        Confirm_pass=(EditText)findViewById(R.id.comfir_pass);
        codeButton=(CountButton) findViewById(R.id.getcodebutton);
        ihaveaccount=(TextView)findViewById(R.id.ihaveaccount);
        shiyongxieyi=(TextView) findViewById(R.id.shengshixieyi);
        shiyongxieyi_text=(CheckBox) findViewById(R.id.shiyong);
        yinsishengming=(TextView)findViewById(R.id.yinsishengming);
        shiyongxieyi.setOnClickListener(this);
        // Hidden by default and shown again below only for WeChat registration.
        ihaveaccount.setVisibility(View.GONE);
        yinsishengming.setOnClickListener(this);
        shiyongxieyi.setOnClickListener(this);
        shiyongxieyi_text.setOnClickListener(this);
        RegisterButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        ihaveaccount.setOnClickListener(this);
        //判断是注册跳转过来还是找回密码跳转过来的
        if (isregister){
            shiyongxieyi.setVisibility(View.VISIBLE);
            shiyongxieyi_text.setVisibility(View.VISIBLE);
            if (iswx){
                ihaveaccount.setVisibility(View.VISIBLE);
            }else {
                ihaveaccount.setVisibility(View.GONE);
            }
        }else {
            shiyongxieyi.setVisibility(View.INVISIBLE);
            shiyongxieyi_text.setVisibility(View.INVISIBLE);
            yinsishengming.setVisibility(View.INVISIBLE);
        }
        // A freshly inflated phone field is empty, so the code button normally starts disabled
        // until the phone watcher sees 11 characters.
        if (RegisterPhone.getText().length() == 0){
            codeButton.setEnabled(false);
        }
        // Submit always starts disabled; only the confirm-password watcher can enable it.
        RegisterButton.setEnabled(false);
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.Register_user_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        if (isregister){
            titleView.setTitleText("注册");
        }else {
            titleView.setTitleText("找回密码");
        }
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
            case R.id.registeruser_button:          //注册
                String url;
                if(isregister){         //判断是注册还是找回密码
                    url="user/register";
                    // Checks run in order: agreement first, then the 6-character minimum. A
                    // 5-character password with the box unchecked therefore shows only the
                    // agreement toast. Reset mode runs neither check.
                    if(!shiyongxieyi_text.isChecked()){
                        Toast.makeText(context, "请先同意《神实服务协议》", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(Register_pass.getText().toString().length()<6){
                        Toast.makeText(context, "密码不得少于6位数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                      // Cleared so that keys left by an earlier SMS or reset request, such as
                      // "type", do not go out with the registration body.
                      requestparam.clear();
                     requestparam.put("username", RegisterPhone.getText().toString());
                     requestparam.put("password", Register_pass.getText().toString());
                     requestparam.put("repass",Confirm_pass.getText().toString());
                     requestparam.put("captcha",Register_code.getText().toString());
                     // WeChat registration adds platform "wx" and the openid received in the
                     // launching intent.
                     if(iswx){      //判断如果是微信授权后,添加微信参数
                         requestparam.put("platform","wx");
                         requestparam.put("openid",openid);
                     }
                }else {
                    // The two passwords are not compared on the client in either mode; both are
                    // sent as typed, as "newpassword" and "repass" here.
                    url="user/resetpwd";
                    requestparam.clear();
                     requestparam.put("type", "mobile");
                     requestparam.put("username",RegisterPhone.getText().toString());
                     requestparam.put("newpassword",Register_pass.getText().toString());
                     requestparam.put("repass",Confirm_pass.getText().toString());
                     requestparam.put("captcha",Register_code.getText().toString());
                }

                // Only the keys are logged, which keeps the passwords and the code out of the log.
                Log.e("请求参数是", "" + requestparam.keySet());
                ViseHttp.POST(url).addParams(requestparam).tag("register")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("data is", "" + data);
                                try {
                                    // Read with getString, so a numeric 1 and the string "1" both
                                    // match the check below.
                                    String code=new JSONObject(data).getString("code");
                                    String msg= new JSONObject(data).getString("msg");
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    // Code "1" takes the message-only branch. Any other value is
                                    // handled as success and leaves this screen.
                                    if (code.equals("1")){
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }else {
                                        if (isregister){
                                            // Expects data.userinfo with token, mobile and
                                            // invite_code. A missing key throws JSONException
                                            // after the toast, and any values saved before the
                                            // failing key stay saved.
                                            JSONObject userinfo = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                            Log.e("userinfo is", ""+userinfo.toString());
                                            SpUtil.putString(context,"token",userinfo.getString("token"));   //保存token
                                            SpUtil.putString(context,"mobile",userinfo.getString("mobile"));
                                            SpUtil.putString(context,"invite_code",userinfo.getString("invite_code"));
                                            // last_deviceid is overwritten on every successful
                                            // registration, so nothing from a previous account
                                            // carries over under that key.
                                            SpUtil.putString(context,"last_deviceid","");
                                            // NEW_TASK with CLEAR_TASK drops every activity in the
                                            // task, including this one, so Back cannot return to
                                            // the registration flow.
                                            startActivity(new Intent(context,MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    |Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            Log.e("token is", "" + SpUtil.getString(context,"token"));
                                        }else {
                                            startActivity(new Intent(context,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    |Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败哦","" + errMsg);
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                break;
            case R.id.getcodebutton:                //获取验证码
                // Unlike submit, this branch does not clear requestparam first, so the SMS body
                // also carries any keys left from an earlier submit in this activity. The two keys
                // are written before the length check, so a rejected number still updates the map.
                requestparam.put("username", RegisterPhone.getText().toString());
                if(isregister){
                requestparam.put("type", "register");
                }else {
                    requestparam.put("type", "default");
                }
                // Repeats the watcher's 11-character rule at click time, before any request is
                // made.
                if(RegisterPhone.getText().length()!= 11){
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                ViseHttp.POST("user/sendSms").addParams(requestparam).tag("getcode")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("返回参数",data);
                                try {
                                    // Here "code" is read as an int, unlike the string read in the
                                    // submit callback.
                                    int code=new JSONObject(data).getInt("code");
                                    String msg= new JSONObject(data).getString("msg");
                                    // On code 1 the countdown is cleared and the button gets its
                                    // label back and is enabled, so another code can be requested
                                    // at once. Other codes leave the button as CountButton left
                                    // it.
                                    if (code==1){
                                        codeButton.clearTimer();
                                        codeButton.setText("发送验证码");
                                        codeButton.setEnabled(true);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败","" + errMsg);
                                // The code was not sent: the countdown stops, so another can be asked for.
                                codeButton.clearTimer();
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.ihaveaccount:             //已有账号
                // Opens login with "isregistfrom" true and the openid, and clears the task so this
                // screen is gone.
                startActivity(new Intent(this,LoginActivity.class)
                        .putExtra("isregistfrom",true)
                        .putExtra("openid",openid)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                |Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            case R.id.shengshixieyi:            //跳转使用条款
                // WebViewActivity picks its page from the "type" extra: "service" here and
                // "yingsi" for the privacy link.
                startActivity(new Intent(this,WebViewActivity.class).putExtra("type","service"));
                break;
            case R.id.yinsishengming:
                startActivity(new Intent(this,WebViewActivity.class).putExtra("type","yingsi"));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's outstanding ViseHttp requests, tagged "register" and "getcode",
        // before the activity is destroyed.
        ViseHttp.cancelTag("register");
        ViseHttp.cancelTag("getcode");
        super.onDestroy();
    }
}
