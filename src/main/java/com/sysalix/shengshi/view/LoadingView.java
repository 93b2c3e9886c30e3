package com.sysalix.shengshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The empty-page notice of the list screens. Hidden until setStatue: 4 means data is shown (hidden
 * again), 2 is the plain empty page, 6 to 10 the "no data" pages of income, coupons, wallet,
 * devices and trips.
 */
public class LoadingView extends TextView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setStatue(int statue) {
        if (statue == 4) {
            setVisibility(GONE);
            return;
        }
        switch (statue) {
            case 6:
                setText("暂无收益记录");
                break;
            case 7:
                setText("暂无优惠券");
                break;
            case 8:
                setText("暂无钱包明细");
                break;
            case 9:
                setText("暂无设备");
                break;
            case 10:
                setText("暂无行程");
                break;
            default:
                setText("暂无数据");
                break;
        }
        setVisibility(VISIBLE);
    }
}
