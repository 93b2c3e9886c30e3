/*
 * Checks the invite screen for a user whose invite code is copied into shared preferences before
 * start. The QR image must encode the share link with that code, and the rules WebView must load
 * the server's share content. Sharing to WeChat is tried once without and once with the WeChat
 * package installed.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** Inviting friends: the invite code's QR, the rules page, and sharing through ShareSDK. */
public class InviteFriendsActivityTest extends AppTest {

    @Test
    public void showsTheInviteQrAndRulesAndASharedInviteIsAnsweredAsCancelled() throws Exception {
        signIn("13800000001");
        String code = Store.user("13800000001").invite_code;
        // The code is written under "invite_code" before start, so the screen has it when it
        // builds the QR.
        SpUtil.putString(app, "invite_code", code);
        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        assertEquals("http://app.example/share?code=" + code,
                MyDeviceNewActivityTest.qr((ImageView) invite.findViewById(R.id.invite_qrcode)));
        assertEquals(app.getString(R.string.server_url) + "content?type=share",
                shadowOf((WebView) invite.findViewById(R.id.invite_guize)).getLastLoadedUrl());

        share(invite);
        assertEquals("请先安装微信客户端", toast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Counts the toasts so far; with WeChat present the share closes the dialog and adds no
        // toast, which the comparison below checks.
        int toasts = ShadowToast.shownToastCount();
        Dialog dialog = share(invite);
        assertFalse(dialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static Dialog share(InviteFriendsActivity invite) {
        tap(invite, R.id.invite_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shareTo_wx).performClick();
        settle();
        return dialog;
    }
}
