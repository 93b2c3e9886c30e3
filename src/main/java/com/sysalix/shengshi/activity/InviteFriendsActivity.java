/*
 * Shows the user's invite QR code and a rules page, and shares an invite link to WeChat. In
 * onCreate, the invite code saved in preferences is appended to share_baseURL to build the QR
 * bitmap. The same link is used on each share as a webpage share, with the app icon as its
 * thumbnail. The invite button opens a bottom dialog whose four items route back to this
 * activity's onClick. Only the two WeChat items share, after checking that WeChat is installed;
 * the QQ items just show a not-yet-open toast.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.zxing.WriterException;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.scan.zxing.encode.CodeCreator;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

    TitleView titleView;
    Button invite_button;
    WebView invite_guize;
    private ImageView invite_qrcode;
    private Context context;
    private String invite_code;
    private Bitmap qrbmp;
    /**
     * Prefix that the invite code is appended to, for both the QR code and the shared link.
     */
    private static String share_baseURL = "http://app.example/share?code=";
    private Dialog sharedialog;
    private TextView share_wx;
    private TextView share_wxpengyou;
    private TextView share_qq;
    private TextView share_qzone;
    private Platform platform_wxFriend;
    private Platform platform_circle;
    private Platform platform_qqFriend;
    private Platform platform_qzone;
    private Bitmap bmp;
    /**
     * Overwritten by each isWeChatAppInstalled call.
     */
    private static IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_invitefriends);
        invite_code = SpUtil.getString(this, "invite_code");
        // Decoded once and reused as the thumbnail for both WeChat shares.
        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        try {
            // If encoding fails, qrbmp stays null and initView sets a null bitmap, so the QR image
            // is blank.
            qrbmp = CodeCreator.createQRCode(share_baseURL + invite_code);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Both init calls come after the QR bitmap is built, because initView puts it straight
        // into the ImageView.
        initTitleView();
        initView();
    }

    private void initView() {
        invite_button = (Button) findViewById(R.id.invite_button);
        invite_guize = (WebView) findViewById(R.id.invite_guize);

        // The rules page is the server's content page of type share.
        invite_guize.loadUrl(getString(R.string.server_url) + "content?type=share");

        invite_button.setOnClickListener(this);

        invite_qrcode = (ImageView) findViewById(R.id.invite_qrcode);
        invite_qrcode.setImageBitmap(qrbmp);
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.invite_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("邀请好友");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showBottomDialog() {
        // A new dialog is built on each tap of the invite button, and sharedialog holds the latest
        // one, which the share items dismiss.
        sharedialog = new Dialog(this, R.style.DialogTheme);
        //填充对话框的布局
        View view = View.inflate(this, R.layout.dialog_share_layout, null);
        //将布局设置给Dialog
        sharedialog.setContentView(view);
        //获取Dialog所在的窗体
        Window dialogWindow = sharedialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        // The height is taken from the display in pixels and truncated: at 1920 px the dialog is
        // (int)(1920 * 0.2) = 384 px tall.
        WindowManager m = getWindowManager();
        //宽度铺满，高度为屏幕高度的0.2
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (m.getDefaultDisplay().getHeight() * 0.2));
        //显示对话框
        sharedialog.show();
        // Listeners are bound after show, on views from the inflated layout, with this activity as
        // the listener so its onClick handles the share items.
        initdialog(view);
    }

    private void initdialog(View view) {
        share_wx = (TextView) view.findViewById(R.id.shareTo_wx);
        share_wxpengyou = (TextView) view.findViewById(R.id.shareTo_wxpengyou);
        share_qq = (TextView) view.findViewById(R.id.shareTo_qq);
        share_qzone = (TextView) view.findViewById(R.id.shareTo_qzone);

        share_wx.setOnClickListener(this);
        share_wxpengyou.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_qzone.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_button:
                showBottomDialog();
                break;
            // Each share item calls showShare and then dismisses the dialog, whatever showShare
            // did.
            case R.id.shareTo_wx:
                showShare("wx");
                sharedialog.dismiss();
                break;
            case R.id.shareTo_wxpengyou:
                showShare("wxpengyou");
                sharedialog.dismiss();
                break;
            case R.id.shareTo_qq:
                showShare("qq");
                sharedialog.dismiss();
                break;
            case R.id.shareTo_qzone:
                showShare("qzone");
                sharedialog.dismiss();
                break;
        }
    }

    private void showShare(String who) {
        switch (who) {
            case "qzone":
                Toast.makeText(this, "暂未开放qq空间分享", Toast.LENGTH_SHORT).show();
                break;
            case "qq":
                Toast.makeText(this, "暂未开放qq分享", Toast.LENGTH_SHORT).show();
                break;
            // The two WeChat cases build the same webpage share, with the same title, text, link
            // and thumbnail, and differ only in the platform they fetch.
            case "wx":
                if (isWeChatAppInstalled(this)) {

                    platform_wxFriend = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("神实出行");
                    sp.setText("好友给你送优惠券啦！");
                    sp.setUrl(share_baseURL + invite_code);
                    sp.setImageData(bmp);
                    platform_wxFriend.share(sp);

                } else
                    Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                break;
            case "wxpengyou":
                if (isWeChatAppInstalled(this)) {
                    platform_circle = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams sp_circle = new Platform.ShareParams();
                    sp_circle.setShareType(Platform.SHARE_WEBPAGE);
                    sp_circle.setTitle("神实出行");
                    sp_circle.setText("好友给你送优惠券啦！");
                    sp_circle.setUrl(share_baseURL + invite_code);
                    sp_circle.setImageData(bmp);
                    platform_circle.share(sp_circle);
                } else
                    Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Asks the WeChat SDK first. If it reports no install, scans the installed packages for the
     * name com.tencent.mm, ignoring case, and returns false when the list is null or has no match.
     */
    public static boolean isWeChatAppInstalled(Context context) {
        api = WXAPIFactory.createWXAPI(context, "Your WeChat AppId");
        if (api.isWXAppInstalled()) {
            return true;
        } else {

            PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            // Flag 0 asks for no extra package details; only packageName is read below.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName
                            .equalsIgnoreCase("com.tencent.mm"))
                        return true;
                }
            }

            return false;
        }
    }


}
