package com.sysalix.shengshi.util;

import android.os.SystemClock;

/**
 * Guards buttons against repeated taps: one tap per half second, across the whole app.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;

    /**
     * True when this tap came less than MIN_INTERVAL after the last accepted one, and is to be
     * ignored.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
