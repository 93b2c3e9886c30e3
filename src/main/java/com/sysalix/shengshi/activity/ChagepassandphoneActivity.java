/*
 * One screen serves two flows, chosen by the "ischangepass" extra: changing the password or
 * changing the bound phone number. initView relabels the same three fields for the chosen mode:
 * inputPass holds the old password or old phone, comfirPass the new password or new phone, and
 * inputCode the repeated password or the SMS code. onClick sends the submit button to
 * tochangepassorphine (POST user/resetpwd) or tochangephone (POST user/changeMobile), and sends the
 * code button to POST user/sendSms. Each reply is parsed as JSON with "code" and "msg", and code 1
 * means the server's msg is shown. The shared requestparm map is rebuilt for each request, and
 * onDestroy cancels its pending requests by their tags.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ChagepassandphoneActivity extends BaseActivity implements View.OnClickListener{
    private TitleView titleView;
    /**
     * Defaults to false when the extra is missing, which selects the phone-number flow.
     */
    private boolean ischangpass;//是否是密码修改
    private TextView title1;
    private EditText inputPass;
    private TextView codetext;
    private EditText comfirPass;
    private EditText inputCode;
    private CountButton getcodebutton;
    private Button changeButton;
    private RelativeLayout LinCode;
    private TextView title2;
    private LinearLayout LinComfir;
    private Context context;//本窗体
    private EditText  confirmPass;
    /**
     * Shared by both submit paths and cleared before each fill, so keys from an earlier request
     * never carry over into the next one.
     */
    private HashMap requestparm = new HashMap();
    /**
     * Read from SpUtil once at creation; only the phone-change request sends it.
     */
    private String user_token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate here. ischangpass must be read before initView
        // and initTitleView, since both branch on it. initView must run before initListener,
        // because the watcher reads the fields that initView looks up.
        setContentView(R.layout.activity_changepassword);
        super.onCreate(savedInstanceState);
     context = this;
        ischangpass = getIntent().getBooleanExtra("ischangepass", false);
        user_token = SpUtil.getString(getApplicationContext(), "token");
        initView();
        initTitleView();
initListener();
    }

    private void initListener() {
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to inputCode run this check, so the button colour reflects the other
                // two fields as they stood at inputCode's last change. Any empty field gives the
                // item_line colour; all three filled enables the button and gives main_color.
                if (inputPass.getText().length() == 0||comfirPass.getText().length() == 0||inputCode.getText().length() == 0) {
                    changeButton.setBackgroundColor(getResources().getColor(R.color.item_line));
                } else {
                    changeButton.setEnabled(true);
                    changeButton.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
            }
        });
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.changepass_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        if (ischangpass) {
            titleView.setTitleText("修改密码");
        } else {
            titleView.setTitleText("修改手机");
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

    private void initView() {
        title1 = (TextView) findViewById(R.id.title_1);
        inputPass = (EditText) findViewById(R.id.input_pass);
        inputCode = (EditText) findViewById(R.id.input_code);
        comfirPass = (EditText) findViewById(R.id.comfir_pass);
        title2 = (TextView) findViewById(R.id.title_2);
        LinCode = (RelativeLayout) findViewById(R.id.Lin_code);
        codetext = (TextView) findViewById(R.id.codetext);
        getcodebutton = (CountButton) findViewById(R.id.getcodebutton);
        changeButton = (Button) findViewById(R.id.registeruser_button);
        changeButton.setOnClickListener(this);
        getcodebutton.setOnClickListener(this);
        // In password mode inputCode becomes the confirm-password box and the SMS button is
        // hidden. In phone mode the fields switch to phone and number keyboards and the SMS button
        // is shown.
        if (ischangpass) {
            title1.setText("原密码");
            title2.setText("新密码");
            inputPass.setHint("　　请输入原密码");
            comfirPass.setHint("　　请输入新密码");
            codetext.setText("确认密码");
            inputCode.setHint("　　请确认密码");
          getcodebutton.setVisibility(View.GONE);
        } else {
            title1.setText("原手机号");
            title2.setText("新手机号");
            inputPass.setInputType(InputType.TYPE_CLASS_PHONE);
            comfirPass.setInputType(InputType.TYPE_CLASS_PHONE);
            inputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputPass.setHint("　　请输入原手机号");
            comfirPass.setHint("　　请输入新手机号");
            codetext.setText("验证码");
            inputCode.setHint("　　请输入验证码");
            getcodebutton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registeruser_button:{
                if(ischangpass) {
                    // EditText.length() counts the typed characters, so a field counts as filled
                    // when at least one character is present.
                    if (inputCode.length() != 0 && inputPass.length() != 0 && comfirPass.length() != 0) {
                        String url = "user/resetpwd";
                        // The new password (comfirPass) must match its repetition (inputCode)
                        // before anything is sent.
                        if (comfirPass.getText().toString().equals(inputCode.getText().toString())) {
                            // With these arguments the request carries type=oldpassword,
                            // username=the stored "mobile", oldpassword=inputPass,
                            // repass=comfirPass and newpassword=inputCode.
                            tochangepassorphine(url, "username", "type", "oldpassword", "repass", "oldpassword", "newpassword");
                        } else {
                            Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "请完整输入密码或者账户", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The phone flow does no local check and sends the three fields exactly as
                    // they stand.
                    String url ="user/changeMobile";
                    tochangephone(url);
                }
            }
            break;
            case R.id.getcodebutton:
                // The SMS is requested for the new number in comfirPass, and only when it is
                // exactly 11 characters long; a 10-character entry gets the error toast and no
                // request.
                if(comfirPass.getText().length()!=11){
                    Toast.makeText(context,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                }else{
                    ViseHttp.POST("user/sendSms")
                            .addParam("username", comfirPass.getText().toString())
                            .addParam("type", "default")
                            .tag("getcode").request(new ACallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.e("返回参数",data);
                            try {
                                // A code of 1 shows the server's msg; every other code shows the
                                // fixed "sent" text. A reply that is not valid JSON, or lacks
                                // "code" or "msg", only prints the stack trace, and the user sees
                                // nothing.
                                int code = new JSONObject(data).getInt("code");
                                String msg = new JSONObject(data).getString("msg");
                                if(code==1){

                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context,"发送成功",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                           Log.e("访问失败",errMsg.toString());
                           Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void tochangephone(String url) {
        // Clearing the map drops any password-flow keys left from an earlier attempt.
        requestparm.clear();

        requestparm.put("token", user_token);
        requestparm.put("oldmobile", inputPass.getText().toString());
        requestparm.put("newmobile", comfirPass.getText().toString());
        requestparm.put("captcha", inputCode.getText().toString());
        // Only the keys are logged, which keeps the token and the SMS code out of the log.
        Log.e("修改手机参数",""+requestparm.keySet());
        ViseHttp.POST(url).tag("2")
                .addParams(requestparm).request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("修改手机返回参数",data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    // A code of 1 shows msg and stays on this screen. Code 100 shows msg and
                    // restarts at LoginActivity. Any other code counts as success: the saved token
                    // is overwritten with null and the user is sent to log in again.
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else if(code==100){
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // CLEAR_TASK together with NEW_TASK starts LoginActivity as the only
                        // activity in a fresh task, so Back cannot return to the screens behind
                        // it.
                        startActivity(new Intent(context, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }else {
                        Toast.makeText(context, "修改手机号成功", Toast.LENGTH_SHORT).show();
                        SpUtil.putString(getApplicationContext(), "token", null);
                        startActivity(new Intent(context, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the "getcode", "2" and "change" requests from delivering callbacks
        // after the screen has finished.
        ViseHttp.cancelTag("getcode");
        ViseHttp.cancelTag("2");
        ViseHttp.cancelTag("change");
    }

    /**
     * The string arguments are the map keys, except typevalue, which is the value stored under
     * typekey. The map is filled only in password mode; otherwise an empty map is posted. onClick
     * calls this only in password mode.
     */
    private void tochangepassorphine(String url, String phone, String typekey, String typevalue, String confir, String old, String newpassorcode) {
        if (ischangpass) {
            requestparm.clear();
            requestparm.put(typekey, typevalue);
            requestparm.put(phone, SpUtil.getString(getApplicationContext(), "mobile"));
            requestparm.put(old, inputPass.getText().toString());
            requestparm.put(confir, comfirPass.getText().toString());
            requestparm.put(newpassorcode, inputCode.getText().toString());
        } else {
            requestparm.clear();
        }
        // Only the keys are logged, which keeps the passwords out of the log.
        Log.e("访问参数是",requestparm.keySet().toString());
        ViseHttp.POST(url)
                .addParams(requestparm)
                .tag("change").request(new ACallback<String>() {

            @Override
            public void onSuccess(String data) {
                Log.e("返回参数是", "" + data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    // Any code other than 1 opens LoginActivity without clearing the task and
                    // closes this screen.
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
Log.e("访问失败",errMsg.toString());
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
