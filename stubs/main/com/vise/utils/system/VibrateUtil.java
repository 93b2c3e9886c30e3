/*
 * Stand-in for ViseUtils' VibrateUtil (com.vise.utils.system): vibrates through Android's Vibrator.
 */
package com.vise.utils.system;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
