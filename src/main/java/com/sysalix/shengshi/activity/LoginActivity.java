/*
 * Runs the login screen, where a phone number signs in by password, by SMS code, or through WeChat
 * authorization that can end in binding a phone number. Two flags, isloginbycode and
 * isfromregistwx, are set by the mode links and by the WeChat result, and the login button reads
 * them to choose the endpoint and fields it posts through ViseHttp. A successful login stores the
 * token and user fields with SpUtil before opening MainActivity1. Runtime permissions are asked
 * for on creation, and pending requests are cancelled by tag in onDestroy.
 */
package com.sysalix.shengshi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.permission.OnPermissionCallback;
import com.vise.xsnow.permission.PermissionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click on the form goes through onClick, keyed by view id; only the title bar's register
 * text has its own listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText loginPhone;
    private EditText loginPass;
    private CountButton codeButton;
    private Button loginButton;
    private TextView logingbycode;
    private TextView loginbypass,findpass,fengexian;
    private Context context;

    private Bitmap bitmap;
    private TitleView titleView;
    private ImageView login_byWechat,iscanseepass;
    /**
     * Set in the WeChat onComplete callback before the user/third check, and sent again by the
     * bind request; stays null if no authorization has yielded an openid.
     */
    private String open_id;
    private RelativeLayout relat_loginway,relat_loginbyohther;
    /**
     * False by default, so the screen starts in password mode; it becomes true only through the
     * code-mode link.
     */
    private boolean isloginbycode;
    /**
     * Set only when the WeChat check answers 1500 and never cleared here, so from then on the
     * login button posts the bind request whenever isloginbycode is false.
     */
    private boolean isfromregistwx;
    /**
     * Null when the starting intent has no "openid" extra.
     */
    private String openidfrom;//从第三方界面传过来参数，表示页面跳转的来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        //是否带有参数
        Intent intent = getIntent();
        openidfrom = intent.getStringExtra("openid");
        initTitleView();
        initView();
        initPermissionsGPS();//运行时获取相机、存储和定位权限
        // Must follow initView, because the watcher uses loginPhone and codeButton, which stay
        // null until initView finds them.
        initListen();
    }

    private void initListen() {


        // Only afterTextChanged does work; the other two callbacks are required by the interface
        // and left empty.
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
                // The code button is enabled only while the text is exactly 11 characters.
                codeButton.setEnabled(phone.length()==11);//发送验证码按钮


            }
        });
    }


    private void initView() {

        loginPhone = findViewById(R.id.input_phone);
        loginPass = findViewById(R.id.input_pass);
        codeButton = findViewById(R.id.getcode);
        loginButton = findViewById(R.id.loginactivity_button);
        logingbycode = findViewById(R.id.login_bycode);
        login_byWechat = findViewById(R.id.login_byWechat);//微信登录
        findpass = findViewById(R.id.find_pass);
        fengexian = findViewById(R.id.fenge);
        loginbypass = findViewById(R.id.logingbypass);
        iscanseepass = findViewById(R.id.iscansee);
        relat_loginway = findViewById(R.id.relat_loginway);//登录方式
        relat_loginbyohther = findViewById(R.id.relat_loginbyohther);//第三方登录方式
        //上方登录方式
        logingbycode.setOnClickListener(this);
        loginbypass.setOnClickListener(this);
        iscanseepass.setOnClickListener(this);
        login_byWechat.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findpass.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        // Starts disabled so no code can be requested before the phone field holds 11 characters;
        // the watcher from initListen then turns it on and off.
        codeButton.setEnabled(false);


    }

    private void initTitleView() {
        //标题栏属性和监听
        titleView = findViewById(R.id.login_user_title);
        titleView.setTitleText("登录");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightText("注册");
        // No back button is shown; the right text opens RegisterandfindpassActivity with no extra.
        titleView.setLeftBtnVisibility(false);
        titleView.setRightTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterandfindpassActivity.class));

            }
        });


    }

    @Override
    public void onClick(View batton) {

        // The code request, WeChat login, login and find-password return early when ClickUtils
        // reports a fast repeat, while the mode links and the visibility toggle act on every
        // click.
        switch (batton.getId()) {
            case R.id.getcode://登录页面获取验证码
                if (ClickUtils.isFastDoubleClick()) {//防暴击
                    Log.e("111", "登录点击过快");
                    return;
                }
                // The phone is sent as typed; the button's enabling guarantees 11 characters, not
                // 11 digits.
                Map<String, String> params = new HashMap<>();
                params.put("username", loginPhone.getText().toString());
                params.put("type", "default");
                ViseHttp.POST("user/sendSms")
                        .addParams(params)
                        .tag("getcode")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                                Log.e("返回参数", data);
                                try {
                                    int status = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");

                                    // Only code 1 is acted on: the button's timer is cleared and
                                    // its label reset so a new code can be asked for, and the
                                    // server message is shown; other codes and unparsable replies
                                    // change nothing.
                                    if (status == 1) {
                                        codeButton.clearTimer();
                                        codeButton.setText("发送验证码");
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                //处理错误领域信息
                                Log.e("访问失败", errMsg.toString());
                                // Any transport failure shows the same generic toast; errCode is
                                // not used.
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;


            case R.id.iscansee://切换明文和密文

                Log.e("密码可见", loginPass.getTransformationMethod().toString());
                // Compares by identity with the shared instances, so when the method is neither
                // one, such as the null that code mode sets, the click does nothing.
                if (loginPass.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    loginPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (loginPass.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    loginPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                break;




            case R.id.login_byWechat:
                //第三方微信登录
                if (ClickUtils.isFastDoubleClick()) {//防暴击
                    Log.e("111", "登录点击过快");
                    return;
                }
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // Drops any stored WeChat authorization first, so the isAuthValid branch below is
                // reached only if authorization is still held after the removal.
                plat.removeAccount(true);
                plat.SSOSetting(false);
                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.e("授权成功",hashMap.toString());
                        // The callback map goes through Gson to JSON to read "openid"; if it is
                        // missing, the exception is only printed and the request still goes out
                        // with the previous open_id, null at first.
                        String str = new Gson().toJson(hashMap);//hashmap转json
                        try {
                            JSONObject obj = new JSONObject(str);
                            open_id = obj.getString("openid");
                            Log.e("11111",open_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                        // Tagged "111", which onDestroy cancels.
                        ViseHttp.POST("user/third")
                                .addParam("platform", "wx")
                                .addParam("openid", open_id)
                                .tag("111")
                                .request(new ACallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        //返回值
                                        Log.e("微信登录",data);
                                        try {
                                            int code = new JSONObject(data).getInt("code");
                                            String msg = new JSONObject(data).getString("msg");


                                            // The flags set here make the login button post
                                            // user/third with type bind, tying the typed phone and
                                            // code to this openid.
                                            if (code == 1500){//该微信还未注册，未绑定手机号，引导用户注册
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                login_byWechat.setVisibility(View.INVISIBLE);
                                                relat_loginbyohther.setVisibility(View.INVISIBLE);
                                                relat_loginway.setVisibility(View.INVISIBLE);
                                                loginPass.setHint("请输入验证码");
                                                codeButton.setVisibility(View.VISIBLE);
                                                iscanseepass.setVisibility(View.INVISIBLE);
                                                loginPass.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                loginPass.setTransformationMethod(null);
                                                loginPass.setText(null);
                                                isloginbycode = false;//当从微信进来的时候，正在登录的方式是密码登录
                                                isfromregistwx = true ;//当从微信进来的时候，正在注册/登录的方式是微信登录注册
                                            } else if (code == 0){
                                                JSONObject json = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                                SpUtil.putString(context, "token", json.getString("token"));
                                                SpUtil.putString(context, "mobile", json.getString("mobile"));
                                                // This start uses no task flags, so finish() is what
                                                // removes this screen.
                                                startActivity(new Intent(context, MainActivity1.class));
                                                finish();

                                    }

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        Toast.makeText(LoginActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                                    }
                                });




                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e("授权error","失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(LoginActivity.this, "您取消了授权", Toast.LENGTH_SHORT).show();

                    }
                });

                if (plat.isClientValid()) {
                }

                if (plat.isAuthValid()) {
                    // Only a toast: no openid is read and no request is sent in this branch.
                    Toast.makeText(this, "已经授权过了", Toast.LENGTH_SHORT).show();


                } else {
                    // showUser(null) runs the authorization and hands the user map to onComplete
                    // above, with this activity set as ShareSDK's current one.
                    ShareSDK.setActivity(this);
                    plat.showUser(null);


                }


                break;
            // Code mode clears the field so a typed password is not sent as a captcha, switches to
            // numeric input and drops masking; the code button is shown but stays disabled until
            // the phone field holds 11 characters.
            case R.id.login_bycode:
                fengexian.setVisibility(View.INVISIBLE);
                findpass.setVisibility(View.INVISIBLE);
                logingbycode.setVisibility(View.INVISIBLE);
                loginbypass.setVisibility(View.VISIBLE);
                loginPass.setHint("请输入验证码");
                codeButton.setVisibility(View.VISIBLE);
                iscanseepass.setVisibility(View.INVISIBLE);
                loginPass.setInputType(InputType.TYPE_CLASS_NUMBER);
                loginPass.setTransformationMethod(null);
                loginPass.setText(null);
                isloginbycode = true;//当正常按钮注册的时候，正在注册/登录的方式是验证码登录


                break;
            case R.id.loginactivity_button://登录
                if (ClickUtils.isFastDoubleClick()) {//防暴击
                    Log.e("111", "登录点击过快");
                    return;
                }
                Log.e("是否是验证码登录", isloginbycode+"");
                final Map<String, String> mapparams = new HashMap<>();
                String requesturl = "" ;
                // EditText.length() is the text length, so both fields must be non-empty; spaces
                // count.
                if (loginPhone.length() == 0 || loginPass.length() == 0) {
                    Toast.makeText(context, "密码或验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: after a WeChat 1500 reply the flags are (false, true) and user/third is
                // posted with type bind; pressing the code link then gives (true, true) and
                // user/mobilelogin; a fresh screen gives (false, false) and user/login with a
                // password.
                if (isloginbycode == false && isfromregistwx == true){//微信登录绑定手机号

                    requesturl = "user/third";
                    mapparams.put("username", loginPhone.getText().toString());
                    mapparams.put("captcha", loginPass.getText().toString());
                    mapparams.put("platform", "wx");
                    mapparams.put("type", "bind");
                    mapparams.put("openid", open_id);

                }else {
                    if (isloginbycode == true){
                        requesturl = "user/mobilelogin";
                        mapparams.put("username", loginPhone.getText().toString());
                        mapparams.put("captcha", loginPass.getText().toString());

                    }else {
                        requesturl = "user/login";
                        mapparams.put("username", loginPhone.getText().toString());
                        mapparams.put("password", loginPass.getText().toString());

                    }




                }



                // Only the keys are logged, not the password or code.
                Log.e("访问参数是", mapparams.keySet().toString());
                ViseHttp.POST(requesturl)
                        .addParams(mapparams)
                        .tag("login")
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                //返回值
                                Log.e("返回参数是", data + "");
                                try {
                                    int code = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");
                                    // 1 is the failure code, with the message shown; any other
                                    // code is read as success and must carry data.userinfo with
                                    // token, mobile and invite_code, otherwise the JSONException
                                    // aborts before anything is stored and the error toast shows.
                                    if (code == 1) {
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject json = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                        SpUtil.putString(context, "token", json.getString("token"));
                                        SpUtil.putString(context, "mobile", json.getString("mobile"));
                                        SpUtil.putString(context, "invite_code", json.getString("invite_code"));
                                        // last_deviceid is reset to an empty string on every
                                        // successful login.
                                        SpUtil.putString(context, "last_deviceid", "");
                                        // NEW_TASK with CLEAR_TASK empties the task, so this
                                        // screen is removed without finish() and back from
                                        // MainActivity1 does not return here.
                                        startActivity(new Intent(context, MainActivity1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                //处理错误领域信息
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                                Log.e("访问失败", errMsg + "");

                            }
                        });

                break;


            // Sitting before two more cases does not change matching; find_pass and logingbypass
            // still reach their own labels.
            default:
                break;
            case R.id.find_pass:
                if (ClickUtils.isFastDoubleClick()) {//防暴击
                    Log.e("111", "点击过快");
                    return;
                }
                // Passes "isrerister" as false, whereas the title's register text opens the same
                // activity with no extra.
                startActivity(new Intent(context, RegisterandfindpassActivity.class).putExtra("isrerister", false));
                break;


            // Password mode restores the toggle and masking and clears the field; it leaves
            // isfromregistwx as it is, so after a WeChat 1500 reply the login button still posts
            // user/third.
            case R.id.logingbypass:
                fengexian.setVisibility(View.VISIBLE);
                findpass.setVisibility(View.VISIBLE);
                logingbycode.setVisibility(View.VISIBLE);
                loginbypass.setVisibility(View.INVISIBLE);
                codeButton.setVisibility(View.INVISIBLE);
                loginPass.setHint("请输入密码");
                iscanseepass.setVisibility(View.VISIBLE);
                // The same text password type as the layout gives; masking also comes from the
                // transformation method set next, which is what the visibility toggle compares
                // against.
                loginPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                loginPass.setText(null);
                loginPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isloginbycode = false;//当正常按钮注册的时候，正在注册/登录的方式是普通密码登录

                break;


        }

    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's pending ViseHttp requests by their tags, so callbacks do not touch its
        // views after it is destroyed; the requests of the screen it opened go on.
        ViseHttp.cancelTag("getcode");
        ViseHttp.cancelTag("111");
        ViseHttp.cancelTag("login");
        super.onDestroy();

    }

    /**
     * Camera, storage and fine location are requested together; all three callbacks are empty, so
     * a refusal changes nothing here and login never waits for the answer.
     */
    private void initPermissionsGPS() {
        String[] permissionGroup = {//权限
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//读写入共享存储卡
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION//定位服务
        };
        PermissionManager.instance().request(this, new OnPermissionCallback() {
            @Override
            public void onRequestAllow(String permissionName) {


            }

            @Override
            public void onRequestRefuse(String permissionName) {

            }

            @Override
            public void onRequestNoAsk(String permissionName) {

            }
        }, permissionGroup);
    }
}
