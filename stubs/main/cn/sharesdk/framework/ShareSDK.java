/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), a plain stand-in for the sign-in and share service: it
 * hands out Platforms that answer as a user who cancelled (see Platform).
 */
package cn.sharesdk.framework;

import android.app.Activity;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void setActivity(Activity activity) {
    }
}
