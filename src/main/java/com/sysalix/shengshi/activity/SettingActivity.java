/*
 * Settings screen with rows for logout, about us, the user manual, partnership and app update,
 * plus the installed version shown as "V " followed by AppVersionanme(). Logout first ignores
 * rapid repeat taps via ClickUtils, then stores a null token through SpUtil and restarts the task
 * at LoginActivity. The other rows open their own activities, or WebViewActivity with a "type"
 * extra.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    TitleView titleView;
    private Context context;
    private Button logout;
    private RelativeLayout relUs;
    private RelativeLayout relUse;
    private RelativeLayout relJiameng;
    private RelativeLayout relUpateapp;
    private ImageView rightSign;
    private TextView versionNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        initTitleView();
        initView();
    }

    private void initView() {
        logout = (Button) findViewById(R.id.loginout_button);
        relUs = (RelativeLayout) findViewById(R.id.rel_us);
        relUse = (RelativeLayout) findViewById(R.id.rel_use);
        relJiameng = (RelativeLayout) findViewById(R.id.rel_jiameng);
        relUpateapp = (RelativeLayout) findViewById(R.id.rel_upateapp);
        versionNo = (TextView) findViewById(R.id.version_no);
        rightSign = (ImageView) findViewById(R.id.right_sign);
        logout.setOnClickListener(this);
        relUs.setOnClickListener(this);
        relUse.setOnClickListener(this);
        relJiameng.setOnClickListener(this);
        relUpateapp.setOnClickListener(this);
        // AppVersionanme can throw NameNotFoundException. In that case only the stack trace is
        // printed, and version_no keeps whatever text the layout gives it.
        try {
            versionNo.setText("V " + AppVersionanme());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginout_button:          //退出登录
                // When ClickUtils reports a fast double click, the tap is only logged and ignored.
                // This prevents a second logout and a second LoginActivity launch.
                if (ClickUtils.isFastDoubleClick()) {
                    Log.e("111", "点击过快");
                    return;
                }
                // Clearing the stored token is the whole logout; the mobile and invite_code values
                // saved at registration are left untouched.
                SpUtil.putString(getApplicationContext(), "token", null);       //退出登录清除Token
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from login cannot reach
                // this screen or any screen below it.
                startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.rel_jiameng:              //合作加盟
                startActivity(new Intent(this, JoinUsActivity.class));
                break;
            case R.id.rel_us:                   //关于我们
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.rel_use:                   //使用手册
                // WebViewActivity gets "handbook" under the same "type" key that the registration
                // screen uses for "service" and "yingsi".
                startActivity(new Intent(this, WebViewActivity.class).putExtra("type", "handbook"));
                break;
        }
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.setting_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("设置");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
