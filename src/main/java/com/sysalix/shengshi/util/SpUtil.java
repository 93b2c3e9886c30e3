package com.sysalix.shengshi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, in one SharedPreferences file. A missing string reads as "", and storing
 * null removes the key, so a cleared token reads as "" too.
 */
public class SpUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // SharedPreferences treats a null value as a removal of the key.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
