/*
 * Builds the account screen: it inflates the layout, wires eight rows and the bike image to open
 * other activities, and fills the avatar, nickname and phone from a POST to user/index. The saved
 * token is read once in onCreateView and reused by every later request. The request is sent from
 * onCreateView and again from each onResume, so the header refreshes whenever the user comes back
 * from a child screen. Depending on the reply code, the result is a message toast, a forced return
 * to login with the token cleared, or the profile shown and the invite code saved.
 */
package com.sysalix.shengshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.BaseFragment;
import com.sysalix.shengshi.activity.BindBikeActivity;
import com.sysalix.shengshi.activity.FeedbackFaultActivity;
import com.sysalix.shengshi.activity.InviteFriendsActivity;
import com.sysalix.shengshi.activity.LoginActivity;
import com.sysalix.shengshi.activity.MyDeviceNewActivity;
import com.sysalix.shengshi.activity.MyItineraryActivity;
import com.sysalix.shengshi.activity.MyWalletActivity;
import com.sysalix.shengshi.activity.SettingActivity;
import com.sysalix.shengshi.activity.UserFeedbacktActivity;
import com.sysalix.shengshi.activity.UserinfoActivity;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout userInfo;
    private RelativeLayout userHistory;
    private RelativeLayout userFriend;
    private RelativeLayout userWallet;
    private RelativeLayout feedback;
    private RelativeLayout userSetting;
    private ImageView icon,bindbike;
    private   TextView   nikename;
    private   TextView   phone;
    private  View   view;
    /**
     * Read from SpUtil in onCreateView and sent as the token form field on each profile request;
     * onResume does not reread it, so a token changed elsewhere is only picked up when the view is
     * recreated.
     */
    private String user_token;
    private    RelativeLayout   user_feedback;
    private TitleView titleView;
    private RelativeLayout myDevice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        user_token = SpUtil.getString(getActivity(), "token");
        // Views are bound before the request goes out, since the reply writes into icon, nikename
        // and phone.
        initView(view);
        initUserInfo();
        return view;
    }

    private void initUserInfo() {
        // The reply comes back asynchronously. If the fragment has been detached by then,
        // getActivity() returns null in onSuccess, and the reply is dropped, since the Toast,
        // Glide and finish calls all depend on it.
        ViseHttp.POST("user/index")
                .tag("getinfo")
                .addForm("token", user_token)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i("user/index/用户信息/接口数据", data);
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // getString throws when msg is absent, so a reply lacking code or msg
                            // lands in the catch and changes nothing on screen.
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } else if (code == 1000) {
                                Toast.makeText(getActivity(), "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                SpUtil.putString(getActivity(), "token",null);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                               getActivity().finish();
                            } else {
                                // Any other code is read as success and must carry data.userinfo
                                // with avatar, nickname, mobile and invite_code; a missing key
                                // throws before any view is touched, because all four reads come
                                // before the Glide and setText calls.
                                JSONObject object = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                String avatar = object.getString("avatar");
                                String nickName = object.getString("nickname");
                                String mobile = object.getString("mobile");
                                String invite_code = object.getString("invite_code");
                                // Overwritten with the server value on each successful refresh.
                                SpUtil.putString(getActivity(), "invite_code",invite_code);
                                String imgurl;
                                // A value containing http is used as a full URL; otherwise it is
                                // treated as a path and appended to the file_url string resource,
                                // so a path /a.png becomes file_url followed by /a.png.
                                if (avatar.contains("http")||avatar.contains("https")){
                                 imgurl = avatar;
                                }else {
                                     imgurl = getString(R.string.file_url) + avatar;
                                }
                                // Glide crops the image to a circle and shows the nan mipmap both
                                // while loading and when the load fails.
                                Glide.with(getActivity()).load(imgurl).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.nan).error(R.mipmap.nan)).into(icon);
                                nikename.setText(nickName);
                                phone.setText(mobile);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Failures are only logged; the header keeps whatever it last showed.
                        Log.i("访问错误", errMsg);

                    }
                });
    }

    /**
     * Every click is routed to onClick on this fragment, so each id bound here needs a matching
     * case there, or the tap falls to default and does nothing.
     */
    private void initView(View view) {
        userInfo = (RelativeLayout) view.findViewById(R.id.user_info);
        userHistory = (RelativeLayout) view.findViewById(R.id.user_history);
        userFriend = (RelativeLayout) view.findViewById(R.id.user_friend);
        userWallet = (RelativeLayout) view.findViewById(R.id.user_wallet);
        feedback = (RelativeLayout) view.findViewById(R.id.feedback);
        myDevice = (RelativeLayout) view.findViewById(R.id.myDevice);
        userSetting = (RelativeLayout) view.findViewById(R.id.user_setting);
        user_feedback = (RelativeLayout) view.findViewById(R.id.user_feedback);

        bindbike = (ImageView) view.findViewById(R.id.bindbike_buy);
        icon = (ImageView) view.findViewById(R.id.user_image);
        nikename= (TextView)view.findViewById(R.id.username);
        phone= (TextView)view.findViewById(R.id.phone_my);
        userInfo.setOnClickListener(this);
        userHistory.setOnClickListener(this);
        userFriend.setOnClickListener(this);
        userWallet.setOnClickListener(this);
        feedback.setOnClickListener(this);
        userSetting.setOnClickListener(this);
        myDevice.setOnClickListener(this);
        bindbike.setOnClickListener(this);
        user_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case opens one activity on top of the host; the isFastDoubleClick guard drops a tap
        // that ClickUtils reports as too soon after the last one, so a double tap does not start
        // the screen twice.
        switch (view.getId()) {
            case R.id.user_info:
                // Without braces, only the next startActivity is guarded; break runs either way.
                if (!ClickUtils.isFastDoubleClick())
                startActivity(new Intent(getActivity(), UserinfoActivity.class));

                break;
            case R.id.user_history:
                if (!ClickUtils.isFastDoubleClick())
                startActivity(new Intent(getActivity(), MyItineraryActivity.class));
                break;
            case R.id.user_friend:
                if (!ClickUtils.isFastDoubleClick())
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));

                break;
            case R.id.user_wallet:
                if (!ClickUtils.isFastDoubleClick())
                startActivity(new Intent(getActivity(), MyWalletActivity.class));

                break;
            case R.id.feedback:
                if (!ClickUtils.isFastDoubleClick())
                startActivity(new Intent(getActivity(), FeedbackFaultActivity.class));

                break;
            case R.id.user_setting:
                if (!ClickUtils.isFastDoubleClick()) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            case R.id.myDevice:
                if (!ClickUtils.isFastDoubleClick())
                    startActivity(new Intent(getActivity(), MyDeviceNewActivity.class));
                break;
            case R.id.bindbike_buy:
                if (!ClickUtils.isFastDoubleClick())
                    startActivity(new Intent(getActivity(), BindBikeActivity.class));
                break;
            case R.id.user_feedback:
                if (!ClickUtils.isFastDoubleClick())
                    startActivity(new Intent(getActivity(), UserFeedbacktActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        // Runs on every resume, including returns from the screens opened in onClick; on first
        // display this is a second request after the one sent from onCreateView.
        initUserInfo();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only delegates; hiding or showing the fragment does not trigger a refresh.
        super.onHiddenChanged(hidden);
    }
}
