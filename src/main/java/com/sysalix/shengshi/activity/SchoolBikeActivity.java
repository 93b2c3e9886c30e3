/*
 * Placeholder screen that reuses the error-page layout: the int extra "is" picks one of four
 * titles, and the loading view is set to state 2 and left there.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;

public class SchoolBikeActivity extends BaseActivity {
    private TitleView titleView;
    private Context mcontext;
    private LoadingView mloadingView;
    private int is;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errorpage);
        mcontext = this;
        // Defaults to 0, so launching without the extra shows the school-bike title. Values
        // outside 0 to 3 leave the title text unset.
        is=getIntent().getIntExtra("is",0);
        initTitleView();
        initView();
    }

    /**
     * 标题栏UI逻辑
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.error_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        // Chain of exact matches in which 0, 1, 2 and 3 map to school bike, mall, battery swap and
        // franchise application.
        if (is == 0){
            titleView.setTitleText("学校用车");
        } else if (is == 1) {
            titleView.setTitleText("商城");
        } else if (is == 2) {
            titleView.setTitleText("换电");
        } else if (is == 3) {
            titleView.setTitleText("加盟申请");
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

    /**
     * 页面布局UI逻辑
     */
    private void initView() {
        mloadingView = (LoadingView) findViewById(R.id.error_loadingview);
        // This is the only call made on the loading view, so the page never leaves this state.
        mloadingView.setStatue(2);
    }
}
