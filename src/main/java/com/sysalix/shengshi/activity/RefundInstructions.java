/*
 * Shows the refund instructions page from a static layout, with a title bar whose back button
 * closes the screen.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.view.TitleView;

public class RefundInstructions extends BaseActivity {
    private TitleView titleView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refundinstructions);
        initTitleView();
    }

    private void initTitleView() {
        titleView=(TitleView)findViewById(R.id.instruction_title);
        titleView.setTitleText("退款说明");
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        // Back simply finishes this activity; nothing is returned to the caller.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
