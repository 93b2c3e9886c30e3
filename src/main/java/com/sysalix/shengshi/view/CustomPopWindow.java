/*
 * Wraps a PopupWindow whose content view, width and height are collected by the nested builder and
 * applied once in the private constructor. The builder's create is the only way to get an
 * instance.
 */
package com.sysalix.shengshi.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built with PopupWindowBuilder; a tap outside it closes it.
 */
public class CustomPopWindow {
    private PopupWindow mPopupWindow;

    private CustomPopWindow(PopupWindowBuilder builder) {
        mPopupWindow = new PopupWindow(builder.mContext);
        mPopupWindow.setContentView(builder.mView);
        mPopupWindow.setWidth(builder.mWidth);
        mPopupWindow.setHeight(builder.mHeight);
        // Focusable lets the popup take key events, so Back closes it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Returns this so a caller can chain the show call after create.
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private Context mContext;
        private View mView;
        /**
         * Width and height stay 0 unless size is called, and the constructor passes them on as
         * they are.
         */
        private int mWidth;
        private int mHeight;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View view) {
            mView = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
