/*
 * Stand-in for AMap's navigation SDK (com.amap.api.navi): the navigation view, which the app only declares
 * as a field. As a view it draws a blank area, so a layout may name it.
 */
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
