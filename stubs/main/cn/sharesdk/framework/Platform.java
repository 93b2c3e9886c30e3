/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a plain stand-in for the sign-in and share
 * service: there is no client and no valid authorization, and every authorization (showUser) or share is
 * answered, on the main thread, as a user who cancelled (onCancel).
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, unlike ShareSDK, where true stops authorization through the installed
     * client app.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    /**
     * Does nothing in this stub, unlike ShareSDK, which drops the saved authorization; here none
     * is ever saved.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void showUser(String account) {
        cancel(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        cancel(ACTION_SHARE);
    }

    private void cancel(final int action) {
        final PlatformActionListener answer = listener;
        if (answer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onCancel(Platform.this, action);
            }
        });
    }
}
