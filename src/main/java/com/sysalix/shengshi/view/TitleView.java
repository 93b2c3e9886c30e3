/*
 * A custom title bar that inflates rl_title into itself, finds a left image button, a right text
 * button and a title, then applies its XML attributes through its own setters. Callers change
 * those children afterwards through the setters or the public fields, and setOnClickListener is
 * passed on to both buttons.
 */
package com.sysalix.shengshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalix.shengshi.R;

public class TitleView extends FrameLayout {

    private ImageView leftBtn;
    public TextView rightBtn;
    public TextView titleTv;


    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's children to this frame, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.rl_title,this);
        rightBtn=(TextView) findViewById(R.id.right_btn);
        leftBtn=(ImageView) findViewById(R.id.left_btn);
        titleTv=(TextView) findViewById(R.id.title_tv);
        // Attributes of R.styleable.TitleView: left image, title text, right button visibility
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        // Falls back to btn_nav_selector when leftImage is unset.
        int leftResId=a.getResourceId(R.styleable.TitleView_leftImage,R.drawable.btn_nav_selector);
        // The title comes back null when the attribute is absent, which
        // leaves the title empty.
        String title=a.getString(R.styleable.TitleView_titleText);
        // The right button shows unless rightShow is set to false.
        boolean isShowRightBtn=a.getBoolean(R.styleable.TitleView_rightShow,true);
        setRightBtnVisibility(isShowRightBtn);
        setLeftBtnImageRes(leftResId);
        setTitleText(title);
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    public void setRightBtnVisibility(boolean visibility){
        // Hiding uses INVISIBLE, so the button keeps its space and the title does not shift.
        rightBtn.setVisibility(visibility?VISIBLE:INVISIBLE);
    }

    public void setRightBtnImageRes(int resid){
        // The image is set as the background, so the button's text draws over it.
        rightBtn.setBackgroundResource(resid);
    }
    
    public void setLeftBtnVisibility(boolean visibility){
        leftBtn.setVisibility(visibility?VISIBLE:INVISIBLE);
    }

    public void setLeftBtnImageRes(int resid){
        leftBtn.setImageResource(resid);
    }

    public void setTitleText(String title){
        titleTv.setText(title);
    }

    public void setTitleTextColor(int color){
        titleTv.setTextColor(color);
    }

    public void setTitleText(int resid){
        titleTv.setText(resid);
    }
    public String getTitleText(){
        return titleTv.getText().toString();
    }

    public void setRightText(String text){
        rightBtn.setText(text);
    }

    public void setRightTextColor(int color){
        rightBtn.setTextColor(color);
    }
    /**
     * One listener gets clicks from both buttons, so it must tell them apart by the view it
     * receives, for example by its id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        rightBtn.setOnClickListener(l);
        leftBtn.setOnClickListener(l);
    }
    public void setLeftOnClickListener(OnClickListener l) {
        leftBtn.setOnClickListener(l);
    }
    public void setRightOnClickListener(OnClickListener l) {
        rightBtn.setOnClickListener(l);
    }
}
