/*
 * Builds the home screen: on view creation and again on each start it fetches the signed-in user's
 * record and the banner list over ViseHttp with the token kept by SpUtil, then updates a
 * verification notice and an auto-playing image carousel from the JSON replies. Taps on the tabs,
 * buttons and notice go through one click handler that restyles the bike tab or opens other
 * activities; one path goes through a confirmation dialog that launches a WeChat mini program when
 * WeChat is found. Replies share one envelope: code 1 shows the server's msg, code 1000 on the
 * user-info and device-use calls clears the token and sends the user to login, and other codes
 * carry a data field. Every request is tagged "homenew" so onDestroy can cancel them together.
 */
package com.sysalix.shengshi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.BaseFragment;
import com.sysalix.shengshi.activity.CertificationNewActivity;
import com.sysalix.shengshi.activity.ChangeEleActivity;
import com.sysalix.shengshi.activity.IsUsingActivity;
import com.sysalix.shengshi.activity.LoginActivity;
import com.sysalix.shengshi.activity.SchoolBikeActivity;
import com.sysalix.shengshi.activity.TakeOutActivity;
import com.sysalix.shengshi.bean.Picture;
import com.sysalix.shengshi.bean.Point;
import com.sysalix.shengshi.bean.Store;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.request.GetRequest;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentNew extends BaseFragment implements View.OnClickListener {

    private View view;
    private TitleView HomeTitle,titleView;
    private RelativeLayout TabBike,TabEle,TabHuandian,TabShangcheng,notify_rel,contentofmain,isrecentbikeLay,recenteleLay;
    private LinearLayout twobuttom;
    private Button carryoutbikeButton,colleagebikeButton;
    private TextView homeBike, homeEle, homeRechargeele,deviceBike,shengshitext,scranbuttom; //Tab
    private View homeViewbike, homeViewele,homeviewrechargeele,homeviewshangcheng;  //Tab
    /**
     * Static and rewritten by each isWeChatAppInstalled call; the dialog's launch path creates its
     * own local instance instead of using this one.
     */
    private static IWXAPI api;
    public  static final int LOCTIONOK=1;
    public  static final int SHOWSTOREINFO=2;
    /**
     * Read once in onCreateView and sent as the token parameter by initUserInfo and
     * isusingorsubscribeDevice; it may be null after a code 1000 reply cleared it.
     */
    private String user_token;
    private Banner banner;
    private ArrayList<Store> stores=new ArrayList<>();
    /**
     * Replaced by each successful banner reply; OnBannerClick indexes it by carousel position, so
     * it must stay in the same order as the image list given to the banner.
     */
    private List<Picture> pictures=new ArrayList<>();
    private int mIndex;
    /**
     * Host activity, set in onCreateView; used by the callbacks for toasts and by the dialog to
     * create the WeChat API.
     */
    private Context context;
    private Fragment[] mFragments;
    private FrameLayout content;
    private TabLayout myTab;
    /**
     * Last verification status from user/index; the notice texts in initUserInfo show 0 as not
     * verified, 1 as under review, 2 as passed and 3 as failed.
     */
    private int verification;
    private Point point;
    private MapView amapview,mapView;
    private AMap mapControl;
    private BitmapDescriptor bitmapDescriptor;
    private Marker clickmark;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private LocationManager locationManager;
    private ImageButton locationfreshImgbutton,maprefreshImgbutton;
    private Bundle savedInstanceState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_homenew, container, false);
        this.savedInstanceState = savedInstanceState;
        context=getActivity();
        user_token = SpUtil.getString(getActivity().getApplicationContext(), "token");
        // Views must be bound before the two requests below, because their callbacks write to
        // shengshitext, notify_rel and banner.
        initView(view);
        Log.e("onCreateView","onCreateView--start");
        // onStart calls these two methods again, so on first display each request is sent twice,
        // once from here and once from onStart.
        initUserInfo();
        initBannerData();

        return view;
    }
    /**
     * Fetches system/getbanner, turns each Picture into an image URL (fixed prefix plus its thumb
     * path) and its title, and hands both lists to initBanner.
     */
    private void initBannerData() {
        // Final so the anonymous callback can fill them; they are cleared before filling, so only
        // the latest reply's entries reach the banner.
        final List<String> images = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        GetRequest request = ViseHttp.GET("system/getbanner")
                .tag("homenew");
        request.request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("轮播图是",data);
                try {
                    // The reply text is parsed again for each field read; a missing code or msg
                    // throws JSONException and nothing on screen changes.
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The data field is read as text and parsed by Gson into Picture objects;
                        // with two pictures the lists get two URLs and two titles in the same
                        // order, so position 0 on the carousel matches pictures.get(0) on click.
                        String pic = new JSONObject(data).getString("data");
                        pictures = new Gson().fromJson(pic, new TypeToken<ArrayList<Picture>>() {
                        }.getType());
                         images.clear();
                         titles.clear();
                        for(int i=0;i<pictures.size();i++){
                            images.add("http://images.example"+pictures.get(i).getThumb());
                            titles.add(pictures.get(i).getTitle());
                        }
                        initBanner(images,titles);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                // A network failure only shows a toast; the carousel keeps whatever images it had.
                Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the stored token to user/index and shows the returned verification status in the
     * notice bar, enabling the bar only when certification can be started.
     */
    private void initUserInfo() {
        ViseHttp.POST("user/index")
                .tag("homenew").addForm("token", user_token)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(final String data) {
                        Log.i("user/index/用户信息/接口数据", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else if (code == 1000) {
                                Toast.makeText(getActivity(), "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                SpUtil.putString(getActivity(), "token", null);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            } else {
                                // The status is read from data.userinfo.verification; a missing
                                // key throws and leaves the notice unchanged.
                                JSONObject userinfo = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");

                                verification = userinfo.getInt("verification");
                                Log.e("认证结果",verification+"");
                                switch (verification){
                                    case 0:
                                        shengshitext.setText("未实名认证");
                                        // Only statuses 0 and 3 leave notify_rel enabled, so only
                                        // then can a tap on it open the certification screen; 1
                                        // and 2 disable it, and any other value leaves text and
                                        // state untouched.
                                        notify_rel.setEnabled(true);
                                        break;
                                    case 1:
                                        shengshitext.setText("实名认证审核中，请耐心等待！");
                                        notify_rel.setEnabled(false);
                                        break;
                                    case 2:
                                        shengshitext.setText("认证成功");
                                        notify_rel.setEnabled(false);
                                        break;
                                    case 3:
                                        shengshitext.setText("认证失败，请重试");
                                        notify_rel.setEnabled(true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Failures here are only logged, with no toast, unlike the banner and
                        // device calls.
                        Log.i("访问错误",errMsg);
                    }
                });
    }
    /**
     * Binds the views and registers this fragment as click listener on the seven views that
     * onClick handles.
     */
    private void initView(View view) {
        HomeTitle =(TitleView) view.findViewById(R.id.Home_title);
        TabBike = (RelativeLayout) view.findViewById(R.id.Tab_bike);
        homeBike = (TextView) view.findViewById(R.id.home_bike);
        homeViewbike = (View) view.findViewById(R.id.home_viewbike);
        TabEle = (RelativeLayout) view.findViewById(R.id.Tab_ele);
        homeEle = (TextView) view.findViewById(R.id.home_ele);
        homeViewele = (View) view.findViewById(R.id.home_viewele);
        TabHuandian = (RelativeLayout) view.findViewById(R.id.Tab_huandian);
        homeRechargeele = (TextView) view.findViewById(R.id.home_rechargeele);
        shengshitext=view.findViewById(R.id.shengshitext);
        TabShangcheng = (RelativeLayout) view.findViewById(R.id.Tab_shangcheng);
        deviceBike=view.findViewById(R.id.device_bike);
        notify_rel=view.findViewById(R.id.notify_rel);
        contentofmain= view.findViewById(R.id.contentofmain);
        isrecentbikeLay=view.findViewById(R.id.isrecentbike_lay);
        twobuttom= view.findViewById(R.id.twobuttom);
        carryoutbikeButton= view.findViewById(R.id.carryoutbike_button);
        colleagebikeButton= view.findViewById(R.id.colleagebike_button);
        banner = (Banner) view.findViewById(R.id.banner);

        TabBike.setOnClickListener(this);
        TabEle.setOnClickListener(this);
        TabHuandian.setOnClickListener(this);
        TabShangcheng.setOnClickListener(this);
        carryoutbikeButton.setOnClickListener(this);
        colleagebikeButton.setOnClickListener(this);
        notify_rel.setOnClickListener(this);

        //默认选中第一项
        homeBike.setTextSize(20);
    }
    /**
     * Runs on each successful banner reply, so the carousel is reconfigured and restarted with the
     * newest lists.
     */
    private  void initBanner(List<String> images, List<String> titles){
        Log.e("图片数组是",images.toString());
        // The later setBannerStyle call holds the value in place when start runs, so the banner
        // starts with NOT_INDICATOR.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Glide loads the URL string given as path into the slide's ImageView.
                Glide.with(context).load(path).into(imageView);
            }
        });
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.ZoomOutSlide);
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        banner.setBannerTitles(titles);
        banner.isAutoPlay(true);
        // Slides change every 2000 ms while auto-play is on.
        banner.setDelayTime(2000);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A tap only looks up and logs the picture's url; no screen is opened.
                String url= pictures.get(position).getUrl();
                Log.e("点击获得图片链接地址",position+"----"+ url);
            }
        });
        // start applies all the settings above, so it has to stay the last call.
        banner.start();
    }
    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; only the bike tab changes this screen, the other
        // cases open activities or a dialog.
        switch (view.getId()) {
            case R.id.Tab_bike:
                Log.e("我是首页","111111");

                // Selects the bike tab: its underline shows, its text grows to 20 and takes the
                // main color, while the other tab is set back to 15 and grey.
                homeViewbike.setVisibility(View.VISIBLE);
                homeViewele.setVisibility(View.GONE);
                homeBike.setTextSize(20);
                homeEle.setTextSize(15);
                homeBike.setTextColor(getResources().getColor(R.color.main_color));
                homeEle.setTextColor(getResources().getColor(R.color.color_595757));
                break;

            case R.id.notify_rel:
                //去认证页面
                startActivity(new Intent(getActivity(), CertificationNewActivity.class));
                break;
            case R.id.Tab_ele://去外卖
                // fromwhere "2" here and "1" from carryoutbike_button tell TakeOutActivity which
                // entry was used; isusingorsubscribeDevice passes the same values.
                startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere","2"));
                break;
            case R.id.Tab_huandian:
                //去换点
                startActivity(new Intent(getActivity(), ChangeEleActivity.class));
                break;
            case R.id.Tab_shangcheng:
                //去小程序
                gotowxminofshengshi();
                break;
            case R.id.colleagebike_button://去租自行车
                // Extra "is" is 0 here and 1 from the mini-program dialog's fallback when WeChat
                // is not found.
                startActivity(new Intent(getActivity(), SchoolBikeActivity.class).putExtra("is",0));
                break;
            case R.id.carryoutbike_button://去外卖
                startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere","1"));
                break;
            default:
                break;
        }
    }
    //去往商城小程序
    private void gotowxminofshengshi() {
        // Not cancelable, so the dialog closes only through its two buttons, each of which
        // dismisses it.
        new AlertDialog.Builder(getActivity())
                .setMessage("即将打开示例商城小程序（请先下载微信客户端）")
                .setCancelable(false)
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When WeChat is found, a release-type mini program request is sent
                        // through a new API instance built with the app's id; otherwise
                        // SchoolBikeActivity opens with "is" set to 1.
                        if(isWeChatAppInstalled(getActivity())){
                            String appId = "YOUR_WECHAT_APP_ID"; // 填移动应用(App)的 AppId，非小程序的 AppID
                            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版:0，测试版:1，体验版:2
                            api.sendReq(req);
                        }else {
                            startActivity(new Intent(getActivity(), SchoolBikeActivity.class).putExtra("is",1));
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Asks device/beingUsedDevice about the biz_type flg and routes the user: an empty data array
     * opens TakeOutActivity with flg; a "use" record opens IsUsingActivity if its shop biz_type
     * equals flg, else TakeOutActivity with that biz_type (flg "1" with shop biz_type "2" opens it
     * with "2"); any other type opens TakeOutActivity with flg.
     */
    private void isusingorsubscribeDevice(final String flg) { //判断用户当前有没有在使用的车
        GetRequest request = ViseHttp.GET("device/beingUsedDevice")
                .addParam("token",user_token)
                .addParam("biz_type",flg)
                .tag("homenew");
        request.request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("是否正在使用",data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if(code==1){
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }else if (code == 1000){
                        Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        SpUtil.putString(getActivity(), "token",  null);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }else{
                        // data is compared as text, so only an empty array matches; an object
                        // arrives here as its JSON text and falls through to the else branch.
                        if(new JSONObject(data).getString("data").equals("[]")) {

                            //去扫码/外卖单车
                            startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere",flg));
                        }else {
                            // A non-empty array in data makes getJSONObject throw, which the catch
                            // below absorbs without opening any screen.
                            JSONObject data1 = new JSONObject(data).getJSONObject("data");
                            switch (data1.getString("type")){
                                case "use":  //正在使用的车辆
                                    String biz_type1=  data1.getJSONObject("shop").getString("biz_type");
                                    if(flg.equals(biz_type1)){//单车中
                                        startActivity(new Intent(getActivity(), IsUsingActivity.class).putExtra("biz_type",biz_type1));
                                    }else {
                                        //去扫码
                                        startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere",biz_type1));
                                    }
                                    break;
                                default:
                                    //去扫码
                                    startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere",flg));
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                Log.e("失败",errMsg);
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onStart() {
        // Re-fetching on each start refreshes the notice, so a status changed on the certification
        // screen shows on return.
        initUserInfo();
        initBannerData();
        // Auto-play is resumed here and stopped in onStop, so the carousel runs only while the
        // fragment is started.
        banner.startAutoPlay();  //轮播
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();//轮播
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's pending ViseHttp requests, all tagged "homenew", so callbacks do
        // not touch a destroyed fragment; other screens' requests go on.
        ViseHttp.cancelTag("homenew");
        super.onDestroy();
    }

    /**
     * Returns true if the WeChat SDK reports the app installed, or else if any installed package
     * name equals com.tencent.mm ignoring case; false otherwise. It also overwrites the static api
     * field.
     */
    public static boolean isWeChatAppInstalled(Context context) {
        //创建微信api
        api = WXAPIFactory.createWXAPI(context, "Your WeChat AppId");
        //通过微信api判断是否安装
        if (api.isWXAppInstalled()) {
            return true;
        }
        //第二种方式, 遍历已安装程序的包名
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags 0 ask only for basic package info, enough to compare package names.
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        // Guards against a null list; an empty list falls through to false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
 }
