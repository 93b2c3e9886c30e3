package com.cyvivan.sdk.log;

import android.content.Context;
import android.util.Log;

/**
 * A log session of BleManager, written to Logcat under its key.
 */
public class Logger {
    private final String key;
    private final String name;

    private Logger(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /**
     * @param profile the profile the session belongs to; Logcat keeps no profiles, so it may be null
     */
    public static Logger newSession(Context context, String profile, String key, String name) {
        return new Logger(key, name);
    }

    public void log(String message) {
        Log.d(key, name + message);
    }
}
