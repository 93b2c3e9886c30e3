/*
 * Shows and edits the signed-in user's profile. On start it loads the profile from user/index.
 * Every later change goes to user/profile through modifyUserInfo: the nickname from a dialog, the
 * avatar from a picked and uploaded image, and the region from an IP lookup. Both endpoints reply
 * with code, msg and data.userinfo; code 1 is shown as a toast, and any other code hands userinfo
 * to tofreshinfo, which redraws avatar, nickname, phone, region and verification state. The stored
 * token is read once in onCreate and sent with every request.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//用户信息界面
public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Read from SpUtil once in onCreate and sent with every request here, so a token changed
     * elsewhere is not picked up until the screen is created again.
     */
    private String user_token;
    //界面元素:标题栏、头像、昵称、电话号、所在城市、修改密码、是否认证、认证状态
    TitleView titleView;
    private RelativeLayout RLayHeadicon, RLayNickname, RLayPhone, RLayCity, RLayChangepass, RLayVerified;
    private ImageView usericon, name;
    private TextView nicknameText, phonenoBind, userCity, ischeckok;
    //用户输入昵称弹窗
    private EditText editNikename;
    private Button depositcancelButton, returndepositButton;
    //注册界面的布局元素
    private Button RegisterButton;
    private EditText RegisterPhone, Register_code, Register_pass, Register_name, Confirm_pass;
    private CountButton codeButton;
    private RadioButton shiyongxieyi;
    //上传头像的部分
    private String picturePath;        //原始路径
    private File tempFile;                //选择的图片文件
    //是否是注册用户
    private boolean isregister;
    /**
     * Shared parameter map for modifyUserInfo on the main thread; each caller there (nickname
     * dialog, avatar upload) clears it and refills only the keys it changes before passing it on.
     * The IP lookup, answered on OkHttp's thread, fills a map of its own.
     */
    private HashMap requesthash = new HashMap();    //参数
    /**
     * The IP lookup sent in onCreate, cancelled in onDestroy so that its reply no longer updates
     * the profile of a closed screen.
     */
    private Call ipcall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_information);
        //获取token值
        user_token = SpUtil.getString(getApplicationContext(), "token");
        //初始化界面
        initTitleView();
        // Views must be found before initUserInfo and getcitybyip start, because their response
        // handlers write into usericon, nicknameText and the other fields set here.
        initView();
        initUserInfo();
        // Starts without waiting for initUserInfo; both replies go through tofreshinfo, so
        // whichever profile response arrives last decides what is shown.
        getcitybyip();
    }

    //通过ip获取定位，并把所在地区提交到用户资料
    private void getcitybyip() {
        // This call uses a full URL and its own OkHttpClient instead of a ViseHttp path.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_TENCENT_MAP_KEY")
                .get()
                .build();
        ipcall = okHttpClient.newCall(request);
        ipcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be consumed only once, so it is read whole into a string before
                // parsing.
                String responseStr = response.body().string();
                try {
                    JSONObject data = new JSONObject(responseStr);
                    // Expects result.ad_info in the reply; if that object or any of the three
                    // names below is missing, JSONException is thrown and nothing is sent.
                    JSONObject data1 = data.getJSONObject("result").getJSONObject("ad_info");
                    Log.d("ip访问到data1", "onResponse: " + data1.toString());
                    String province = data1.getString("province");
                    String city = data1.getString("city");
                    // The service's district value is stored under the profile key area.
                    String area = data1.getString("district");
                    HashMap requesthash = new HashMap();
                    requesthash.put("token", user_token);
                    requesthash.put("province", province);
                    requesthash.put("city", city);
                    requesthash.put("area", area);
                    // Uses the same update-and-redraw path as a nickname edit, so the region on
                    // screen comes from the server's reply, not from these local strings.
                    modifyUserInfo(requesthash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化的方法
    private void initUserInfo() {
        // Reply contract shared with modifyUserInfo: code 1 means the server refused and msg is
        // shown; any other code is read as success with the profile under data.userinfo.
        final ACallback<String> callback = new ACallback<String>() {
            @Override
            public void onFail(int errCode, String errMsg) {
                Log.i("访问错误", errMsg);
            }

            @Override
            public void onSuccess(String data) {
                Log.i("user/index/用户信息/接口数据", data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject userinfo = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                        tofreshinfo(userinfo);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing field that tofreshinfo reads, is only logged;
                    // the screen keeps whatever it showed.
                    e.printStackTrace();
                }
            }
        };
        ViseHttp.POST("user/index").tag("userinfo")
                .addForm("token", user_token)
                .request(callback);
    }

    private void initView() {
        //头像布局及元素:点击可更换图片
        RLayHeadicon = findViewById(R.id.RLay_headicon);
        usericon = findViewById(R.id.usericon);
        //昵称布局及元素：点击可更改昵称
        RLayNickname = findViewById(R.id.RLay_nickname);
        nicknameText = findViewById(R.id.nickname_text);
        //手机布局及元素：点击更换手机
        RLayPhone = findViewById(R.id.RLay_phone);
        phonenoBind = findViewById(R.id.phoneno_bind);
        //县城选择的布局及元素
        RLayCity = findViewById(R.id.RLay_city);
        userCity = findViewById(R.id.user_city);
        //修改密码布局及元素:点击修改密码
        RLayChangepass = findViewById(R.id.RLay_changepass);
        //认证状态的布局及元素：点击跳转认证界面
        RLayVerified = findViewById(R.id.RLay_Verified);
        name = findViewById(R.id.name);
        ischeckok = findViewById(R.id.ischeckok);
        //给元素添加监听
        RLayHeadicon.setOnClickListener(this);
        RLayPhone.setOnClickListener(this);
        RLayCity.setOnClickListener(this);
        RLayChangepass.setOnClickListener(this);
        RLayVerified.setOnClickListener(this);
        RLayNickname.setOnClickListener(this);
    }

    //监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RLay_headicon:
                // Request code 21 must match the check in onActivityResult, which picks up the
                // chosen file path and starts the upload.
                PictureSelector.create(this, 21).selectPicture(true, 200, 200, 0, 0);
                break;
            case R.id.RLay_nickname:        //修改昵称
                showEditDialog();
                break;
            case R.id.RLay_phone:       //更换手机
                // Phone change and password change share one screen; the ischangepass extra
                // selects the mode: false here, true in the next case.
                startActivity(new Intent(context, ChagepassandphoneActivity.class).putExtra("ischangepass", false));
                break;
            case R.id.RLay_changepass:      //修改密码
                startActivity(new Intent(context, ChagepassandphoneActivity.class).putExtra("ischangepass", true));
                break;
            case R.id.RLay_Verified:        //跳转认证页
                startActivity(new Intent(context, CertificationNewActivity.class));
                break;
            default:
                break;
        }
    }

    //设置修改昵称弹窗开启
    private void showEditDialog() {
        final Dialog EditDialog = new Dialog(context, R.style.DialogTheme);
        EditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View edit = LayoutInflater.from(context).inflate(R.layout.dialog_edituserinfo, null);
        EditDialog.setContentView(edit);
        // initEditDialog must run before initEditDialoglisten, because the listeners go on the
        // buttons that initEditDialog looks up.
        EditDialog.show();
        initEditDialog(edit);
        //控件添加监听
        initEditDialoglisten(EditDialog);
    }

    //实例化元素
    private void initEditDialog(View edit) {
        // These fields are reassigned each time the dialog opens, so they always point at the
        // dialog currently shown.
        editNikename = edit.findViewById(R.id.edit_nikename);
        depositcancelButton = edit.findViewById(R.id.depositcancel_button);
        returndepositButton = edit.findViewById(R.id.returndeposit_button);
    }

    //元素添加监听
    private void initEditDialoglisten(final Dialog EditDialog) {
        depositcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog.dismiss();
            }
        });
        returndepositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesthash.clear();
                requesthash.put("token", user_token);
                // Only token and nickname are sent, so only the nickname is changed; the screen is
                // redrawn from the reply through tofreshinfo.
                requesthash.put("nickname", editNikename.getText().toString());
                modifyUserInfo(requesthash);
                // The dialog closes at once, and a refusal shows up later as a toast from
                // modifyUserInfo.
                EditDialog.dismiss();
            }
        });
    }

    private void initTitleView() {
        titleView = findViewById(R.id.user_info_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("个人资料");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //重写生命周期里面Activityresult的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar picker started in onClick uses code 21; resultCode is not checked, only
        // that data is present.
        if (requestCode == 21) {
            if (data != null) {
                // Local path of the chosen image, as returned by the picker under image_Path.
                picturePath = data.getStringExtra("image_Path");
                Log.e("=======", picturePath + "");
                tempFile = new File(picturePath);
                //上传图片
                ViseHttp.UPLOAD("user/uploadImage")
                        .addParam("type", "header ")
                        .addImageFile("file", tempFile)
                        .tag("uploadheader")
                        .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i("上传头像图片", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // Address of the uploaded image, possibly relative; tofreshinfo
                                // adds the host when it does not contain http.
                                String imageurl = new JSONObject(data).getJSONObject("data").getString("msg");
                                //修改userinfo
                                requesthash.clear();
                                requesthash.put("token", user_token);
                                requesthash.put("avatar", imageurl);
                                modifyUserInfo(requesthash);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.e("访问失败", errMsg.toString());
                    }
                });
            }
        }
    }


    //修改用户资料接口
    private void modifyUserInfo(HashMap requestpara) {
        // A successful update returns the full profile, which replaces every field on screen, not
        // just the one that changed.
        final ACallback<String> callback = new ACallback<String>() {
            @Override
            public void onFail(int errCode, String errMsg) {
                Log.e("访问失败", errMsg.toString());
            }

            @Override
            public void onSuccess(String data) {
                Log.i("user/profile/修改信息/接口数据", data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject userinfo = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                        tofreshinfo(userinfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // addParams sends every entry of the map, so callers must clear stale keys first, as the
        // callers that share requesthash do.
        ViseHttp.POST("user/profile").tag("modifyUserInfo")
                .addParams(requestpara)
                .request(callback);
    }


    //刷新用户信息
    private void tofreshinfo(JSONObject userinfo) throws JSONException {
        // Throws JSONException when any field read below is absent; every caller catches it inside
        // its response handler.
        String headiamge_url;
        // Any avatar containing http, which also covers https, is used as is; otherwise it is
        // treated as a path on the app host, e.g. /upload/a.png is appended to the host.
        if (userinfo.getString("avatar").contains("http")
                || userinfo.getString("avatar").contains("https")) {
            headiamge_url = userinfo.getString("avatar");
        } else {
            headiamge_url = getString(R.string.file_url) + userinfo.getString("avatar");
        }
        String nickname = userinfo.getString("nickname");
        String phone = userinfo.getString("mobile");
        // Region text is province, city and area joined by two spaces each, e.g. A  B  C.
        String city = userinfo.getString("province") + "  " +
                userinfo.getString("city") + "  " + userinfo.getString("area");
        int isverification = userinfo.getInt("verification");
        //刷新界面
        Glide.with(context)
                .load(headiamge_url)
                .apply(RequestOptions.circleCropTransform()
                        .error(R.mipmap.nan))
                .into(usericon);
        nicknameText.setText(nickname);
        phonenoBind.setText(phone);
        userCity.setText(city);
        // Verification states 0 and 3 keep the row tappable so the user can open certification,
        // while 1 and 2 disable it; any other value leaves the label and the row as they were.
        switch (isverification) {
            case 0:
                ischeckok.setText("未认证");
                ischeckok.setTextColor(getResources().getColor(R.color.colorAccent));
                RLayVerified.setEnabled(true);
                break;
            case 1:
                ischeckok.setText("认证中 ");
                ischeckok.setTextColor(getResources().getColor(R.color.C5));
                RLayVerified.setEnabled(false);
                break;
            case 2:
                ischeckok.setText("认证成功");
                ischeckok.setTextColor(getResources().getColor(R.color.C5));
                RLayVerified.setEnabled(false);
                break;
            case 3:
                ischeckok.setText("认证失败");
                ischeckok.setTextColor(getResources().getColor(R.color.colorAccent));
                RLayVerified.setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's pending ViseHttp requests when it is destroyed, by their tags: the mine
        // tab's user/index, sent as this screen closes, goes on.
        ViseHttp.cancelTag("userinfo");
        ViseHttp.cancelTag("modifyUserInfo");
        ViseHttp.cancelTag("uploadheader");
        ipcall.cancel();
        super.onDestroy();
    }
}
