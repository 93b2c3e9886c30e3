package com.sysalix.shengshi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "send code" button: a tap still goes to the listener set with setOnClickListener, and also
 * starts a 60 s countdown of its own, shown as "60s", "59s", ..., during which the button is
 * disabled. At the end, or on clearTimer, it gets its text back and is enabled again.
 */
public class CountButton extends Button {
    private static final int SECONDS = 60;
    private int left;
    private CharSequence normalText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left <= 0) {
                clearTimer();
            } else {
                setText(left + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Started before the listener runs, so a listener that stops it at once is obeyed.
        if (left <= 0) {
            normalText = getText();
            left = SECONDS;
            setText(left + "s");
            setEnabled(false);
            handler.postDelayed(tick, 1000);
        }
        return super.performClick();
    }

    /**
     * Stops the countdown, restores the text the button had before it and enables it.
     */
    public void clearTimer() {
        handler.removeCallbacks(tick);
        if (normalText != null) {
            setText(normalText);
        }
        left = 0;
        setEnabled(true);
    }
}
