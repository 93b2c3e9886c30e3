/*
 * Shows a coupon popup from a JSON string passed in the "coupe" extra and lets the user claim it
 * from the server. onCreate reads the extra, takes the current time in seconds and the stored
 * token, then builds the views before filling them, because initData writes into views that
 * initView looks up. The validity line runs from now until now plus the coupon's day count, and
 * both ends are formatted by stampToDate. The claim button POSTs the token, and the server's code
 * decides whether the popup stays, closes or sends the user to login.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Raw coupon JSON from the launching intent; initData expects the keys name, money, condition,
     * day and status.
     */
    private String coupe;
    private ImageView newuserCoupon;
    private ImageView otherCoupon;
    private TextView iscenter;
    private TextView moneyCoupon;
    private TextView fengexian;
    private TextView daijingquan;
    private TextView djqsysm;
    private TextView canusetimeCoupon;
    private ImageView closeCoupon;
    private String name,money,condition,day,status;
    /**
     * Current time in whole seconds, taken from the first 10 digits of the 13-digit millisecond
     * clock value, so the last three digits (the milliseconds) are dropped.
     */
    private int current_time;
    /**
     * End of the validity window in seconds: current_time plus day * 86400, so a day value of "7"
     * adds 604800.
     */
    private int cannotustime;
    private String user_token;
    private Button togetCoupon;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        coupe = getIntent().getStringExtra("coupe");
        current_time = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));
        user_token = SpUtil.getString(getApplicationContext(),"token");
        initView();
        initData();
    }

    /**
     * A missing key throws JSONException at that line, so every view after it keeps its layout
     * default and the method returns silently.
     */
    private void initData(){
        try {
            JSONObject jsoncoupe = new JSONObject(coupe);
            name = jsoncoupe.getString("name");
            money = jsoncoupe.getString("money");
            condition = jsoncoupe.getString("condition");
            day = jsoncoupe.getString("day");
            status=jsoncoupe.getString("status");
            // The new-user coupon name selects which of the two overlapping images is visible;
            // INVISIBLE keeps the hidden one's space in the layout.
            if ("新人券".equals(name)) {
                newuserCoupon.setVisibility(View.VISIBLE);
                otherCoupon.setVisibility(View.INVISIBLE);
            } else {
                newuserCoupon.setVisibility(View.INVISIBLE);
                otherCoupon.setVisibility(View.VISIBLE);
            }
            moneyCoupon.setText("¥" + money);
            cannotustime = current_time + Integer.parseInt(day) * 24 * 60 * 60;
            // The start is formatted with the year and the end without it, because isendtime picks
            // the shorter pattern.
            canusetimeCoupon.setText("使用时间：" + stampToDate("" + current_time, false) + "-" + stampToDate("" + cannotustime, true));
        }catch (JSONException e){
            e.printStackTrace();
            return;
        }
    }
    private void initView(){
        newuserCoupon = (ImageView) findViewById(R.id.newuser_coupon);
        otherCoupon = (ImageView) findViewById(R.id.other_coupon);
        iscenter = (TextView) findViewById(R.id.iscenter);
        moneyCoupon = (TextView) findViewById(R.id.money_coupon);
        fengexian = (TextView) findViewById(R.id.fengexian);
        daijingquan = (TextView) findViewById(R.id.daijingquan);
        djqsysm = (TextView) findViewById(R.id.djqsysm);
        canusetimeCoupon = (TextView) findViewById(R.id.canusetime_coupon);
        togetCoupon =(Button) findViewById(R.id.toget_coupon);
        closeCoupon =(ImageView) findViewById(R.id.close_coupon);
        togetCoupon.setOnClickListener(this);
        closeCoupon.setOnClickListener(this);
        djqsysm.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toget_coupon:
                // Claims the coupon for the stored token; the coupon JSON itself is not sent.
                ViseHttp.POST("user/getCoupon")
                        .addParam("token", user_token)
                        .request(new ACallback<String>() {
                               @Override
                               public void onSuccess(String data) {
                                   Log.e("------new", data);
                                   try {
                                       int code = new JSONObject(data).getInt("code");
                                       String msg = new JSONObject(data).getString("msg");
                                       // Code 1 shows the server's message and leaves the popup
                                       // open.
                                       if (code == 1) {
                                           Toast.makeText(AwardActivity.this, msg, Toast.LENGTH_SHORT).show();
                                       } else if (code == 1000) {
                                           Toast.makeText(AwardActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                           SpUtil.putString(AwardActivity.this, "token", null);
                                           startActivity(new Intent(AwardActivity.this, LoginActivity.class));
                                           finish();
                                       } else {
                                           Toast.makeText(AwardActivity.this, msg, Toast.LENGTH_SHORT).show();
                                           finish();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                       return;
                                   }
                               }
                                @Override
                               public void onFail(int errCode, String errMsg) {
                                   Toast.makeText(AwardActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                               }
                           }
                       );
                break;
            case R.id.close_coupon:
                finish();
                break;
            case R.id.djqsysm:
                // This case has no break and falls into default, which only breaks, so nothing
                // else runs.
                startActivity(new Intent(AwardActivity.this,WebViewActivity.class).putExtra("type","coupon"));
            default:
                break;
        }
    }
    /**
     * 将时间戳（秒）转为字符串
     */
    public static String stampToDate(String s,boolean isendtime){
        String res;
        String format;
        if (isendtime){
            format= "MM月dd日HH:mm";
        }else{
            format= "yyyy年MM月dd日HH:mm";
        }
        if (s != null && !s.isEmpty()&&!s.equals("null")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            long lt = new Long(s + "000");
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        } else {
            res = "";
        }
        return res;
    }
}
