/*
 * Shows a screen with a title bar whose back button closes it. The title text, title colour and
 * hidden right button are set in initTitleView, and initView adds no further behaviour.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.view.TitleView;

public class JoinUsActivity extends BaseActivity{
    private TitleView titleView;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinus);
        initTitleView();
        initView();
    }

    private void initView() {

    }

    private void initTitleView() {
        titleView=(TitleView)findViewById(R.id.join_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("加盟申请");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        // Hides the right title button, leaving back as the only title bar action.
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
