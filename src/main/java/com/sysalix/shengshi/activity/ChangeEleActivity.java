/*
 * Shows the "换电" screen: a loading dialog appears at once and, one second later, is dismissed and
 * a text view is made visible. The title bar's back button closes the screen.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.view.TitleView;

public class ChangeEleActivity extends BaseActivity{
    private TitleView titleView;
    private LoadingDailog mloadingdialog;//加载视图
    private TextView text;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeele);
        initTitleView();
        initView();
    }

    private void initView() {
        text = (TextView) findViewById(R.id.text);
        // The dialog can be dismissed by Back or by a tap outside it. Dismissing it early does not
        // stop the timer, so the text still appears after the delay.
        LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true);
        mloadingdialog = loadBuilder.create();
        mloadingdialog.show();
        // A Handler created here on the main thread posts the runnable back to the UI thread after
        // 1000 ms. That makes it safe to touch the dialog and text view from it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
mloadingdialog.dismiss();
text.setVisibility(View.VISIBLE);
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        // The dialog's window goes with the screen; the delayed dismiss then finds it closed.
        mloadingdialog.dismiss();
        super.onDestroy();
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.changele_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("换电");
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
