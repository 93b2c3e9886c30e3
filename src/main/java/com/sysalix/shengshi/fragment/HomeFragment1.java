/*
 * Builds a home screen from the fragment_home2 layout: a row of tabs, an image banner, a
 * verification notice and two buttons, all wired to this fragment's onClick. On view creation it
 * reads the saved token from SpUtil, finds the views, and sends two ViseHttp requests. The
 * user/index reply sets the notice text and whether the notice is clickable, and the
 * system/getbanner reply fills and starts the banner. onStart repeats both requests and resumes
 * autoplay, onStop pauses autoplay, and onDestroy cancels outstanding requests. Each request
 * handler toasts msg on code 1, and the user/index and device/beingUsedDevice handlers treat code
 * 1000 as an expired login by clearing the token and opening LoginActivity.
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
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment1 extends BaseFragment implements View.OnClickListener {
    private RelativeLayout TabBike;
    private RelativeLayout TabEle;
    private RelativeLayout TabHuandian;
    private RelativeLayout TabShangcheng;
    private TextView scranbuttom;
    private RelativeLayout contentofmain;
    private FrameLayout content;
    private AMap mapControl;
    /**
     * 定位所要配置的设置项
     */
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption;

    private LocationManager locationManager;
    private MapView mapView;
    private BitmapDescriptor bitmapDescriptor;

    private Point point;
    public final static int LOCTIONOK= 1;

    private View view;
    private Context context;
    private RelativeLayout isrecentbikeLay,recenteleLay;
    private Bundle savedInstanceState;
    private Button carryoutbikeButton;
    private Button colleagebikeButton;
    private Banner banner;
    /**
     * Replaced by each banner response; the banner click listener indexes this list by slide
     * position, so it must stay in the same order as the images handed to the banner.
     */
    private List<Picture> pictures = new ArrayList<>();
    /**
     * Read from the "token" preference on each view creation and sent with the user and device
     * requests; the expired-login branches set that preference to null.
     */
    private String user_token;
    private TitleView HomeTitle;
    private TitleView titleView;
    private TabLayout myTab;
    private Fragment[] mFragments;
    private int mIndex;
    private TextView homeBike,homeEle,homeRechargeele;
    private View homeViewbike,homeViewele,homeViewrechargeele,homeviewshangcheng;
    private TextView shengshitext;
    /**
     * Last verification value from user/index; only 0 and 3 leave the notice clickable.
     */
    private int verification;
    private RelativeLayout notify_rel;
    private Marker clickmark;
    public final static int SHOWSTOREINFO= 2;
    private ArrayList<Store> stores= new ArrayList<>();
    private MapView amapview;
    private TextView deviceBike;
    private ImageButton maprefreshImgbutton,locationfreshImgbutton;
    private LinearLayout twobuttom;
    /**
     * Holds the client made by the latest isWeChatAppInstalled call; the mini-program launch
     * builds its own local client instead.
     */
    private static IWXAPI api;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home2, container, false);
        this.savedInstanceState=savedInstanceState;
        context=getActivity();
        user_token = SpUtil.getString(getActivity().getApplicationContext(), "token");
        initView(view);
        Log.e("onCreateView","onCreateView--start");
        // onStart, which the framework calls after this, sends both requests again, so every
        // return to the screen also refreshes them.
        initUserInfo();
        initBannerData();
        return view;
    }

    private void initBannerData() {

        // Declared final so the callback can fill them; the callback clears them before refilling.
        final List<String> images=new ArrayList<>();
        final List<String> titles=new ArrayList<>();
        ViseHttp.GET("system/getbanner")
                .tag("2")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("轮播图是",data);
                        try {
                            int err_code = new JSONObject(data).getInt("code");
                            String err_msg = new JSONObject(data).getString("msg");

                            // Code 1 means the server rejected the request; any other code is
                            // taken as success, and its data must then be a JSON array of
                            // pictures.
                            if (err_code == 1) {
                                Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                            } else {

                                String pic = new JSONObject(data).getString("data");
                                pictures = new Gson().fromJson(pic, new TypeToken<ArrayList<Picture>>() {
                                }.getType());

                                images.clear();
                                titles.clear();
                                for (int i = 0; i < pictures.size(); i++) {
                                    // Each image URL is the file_url string resource followed by
                                    // the picture's thumb path, and each title keeps the same
                                    // index as its image.
                                    images.add(getString(R.string.file_url)+pictures.get(i).getThumb());
                                    titles.add(pictures.get(i).getTitle());
                                }
                                // Reached only on a success reply, so without one the banner is
                                // never given images.
                                initBanner(images,titles);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void initUserInfo() {
        ViseHttp.POST("user/index")
                .tag("getinfo")
                .addForm("token", user_token)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i("user/index/用户信息/接口数据", data);
                        try {
                            int err_code = new JSONObject(data).getInt("code");
                            String err_msg = new JSONObject(data).getString("msg");
                            // Code 1 toasts msg and code 1000 means the login expired; any other
                            // code must carry data.userinfo.verification, or the JSONException is
                            // only printed.
                            if (err_code == 1) {
                                Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                            } else if (err_code == 1000) {
                                Toast.makeText(getActivity(), "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                // With the token cleared, the next creation of this screen sends a
                                // null token.
                                SpUtil.putString(getActivity(), "token", null);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                // Finishing the host activity removes it from the back stack, so
                                // pressing back on the login screen does not return here.
                                getActivity().finish();
                            } else {
                                JSONObject userJosn = new JSONObject(data).getJSONObject("data");
                                JSONObject userinfoJosn = userJosn.getJSONObject("userinfo");
                                verification=userinfoJosn.getInt("verification");
                                Log.e("认证结果",verification+"");
                                switch (verification){
                                    case 0://未认证
                                        shengshitext.setText("未实名认证");
                                        // A disabled notice does not deliver its click to onClick,
                                        // so CertificationNewActivity opens from it only for
                                        // values 0 and 3.
                                        notify_rel.setEnabled(true);
                                        break;
                                    case 1://认证审核中
                                        shengshitext.setText("实名认证审核中，请耐心等待！");
                                        notify_rel.setEnabled(false);
                                        break;
                                    case 2://认证成功
                                        shengshitext.setText("认证成功");
                                        notify_rel.setEnabled(false);
                                        break;
                                    case 3://认证失败
                                        shengshitext.setText("认证失败，请重试");
                                        notify_rel.setEnabled(true);
                                        break;
                                    // Any other value leaves the text and enabled state as the
                                    // layout or the previous reply set them.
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
                        Log.i("访问错误", errMsg);

                    }
                });
    }

    private void initView(View view) {
        HomeTitle = view.findViewById(R.id.Home_title);

        TabBike =  view.findViewById(R.id.Tab_bike);
        homeBike = view.findViewById(R.id.home_bike);
        homeViewbike = view.findViewById(R.id.home_viewbike);

        TabEle =  view.findViewById(R.id.Tab_ele);
        homeEle = view.findViewById(R.id.home_ele);
        homeViewele = view.findViewById(R.id.home_viewele);

        TabHuandian =  view.findViewById(R.id.Tab_huandian);
        homeRechargeele = view.findViewById(R.id.home_rechargeele);
        shengshitext = view.findViewById(R.id.shengshitext);


        TabShangcheng =  view.findViewById(R.id.Tab_shangcheng);
        deviceBike =view.findViewById(R.id.device_bike);

        notify_rel=view.findViewById(R.id.notify_rel);

        contentofmain = view.findViewById(R.id.contentofmain);
        isrecentbikeLay=view.findViewById(R.id.isrecentbike_lay);
        twobuttom=view.findViewById(R.id.twobuttom);
        carryoutbikeButton=view.findViewById(R.id.carryoutbike_button);
        colleagebikeButton=view.findViewById(R.id.colleagebike_button);
        banner = view.findViewById(R.id.banner);

        TabBike.setOnClickListener(this);
        TabEle.setOnClickListener(this);
        TabHuandian.setOnClickListener(this);
        TabShangcheng.setOnClickListener(this);
        carryoutbikeButton.setOnClickListener(this);
        colleagebikeButton.setOnClickListener(this);
        notify_rel.setOnClickListener(this);

        // Starts the bike tab at the size onClick gives it when selected, so it looks selected
        // before any click.
        homeBike.setTextSize(20);

    }

    private void initBanner(List<String> images,List<String> titles) {
        Log.e("图片数组是",images.toString());

        // The style is set again to NOT_INDICATOR further down, before start().
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {

                // Glide loads each path, which is one of the URLs built in initBannerData, into
                // the slide's ImageView.
                Glide.with(context).load(path).into(imageView);
            }
        });
        //设置图片集合
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.ZoomOutSlide);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(titles);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(2000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position is the slide index and matches pictures, since images was built from it
                // in the same order; for the third slide, position 2 reads pictures.get(2). The
                // URL is only logged.
                String bannerurl = pictures.get(position).getUrl();

                Log.e("点击获得图片链接地址",position+"----"+bannerurl);
            }
        });
        //轮播开始
        banner.start();
    }

    @Override
    public void onClick(View view) {
        // Only Tab_bike changes this screen: it shows the bike indicator at size 20 in main_color
        // and hides the electric indicator, setting that label to size 15 in color_595757.
        switch (view.getId()) {
            case R.id.Tab_bike:
                Log.e("我是首页","111111");
                homeViewbike.setVisibility(View.VISIBLE);
                homeViewele.setVisibility(View.GONE);
                homeBike.setTextSize(20);
                homeEle.setTextSize(15);
                homeBike.setTextColor(getResources().getColor(R.color.main_color));
                homeEle.setTextColor(getResources().getColor(R.color.color_595757));
                break;
            case R.id.Tab_ele:
                // This tab passes fromwhere "2", and carryoutbike_button passes "1" to the same
                // activity.
                startActivity(new Intent(getActivity(), TakeOutActivity.class)
                        .putExtra("fromwhere", "2"));
                break;
            case R.id.Tab_huandian:

                startActivity(new Intent(getActivity(), ChangeEleActivity.class));
                break;
            case R.id.Tab_shangcheng:
                gotowxminofshengshi();

                break;
            case R.id.carryoutbike_button:
                startActivity(new Intent(getActivity(), TakeOutActivity.class).putExtra("fromwhere", "1"));

                break;
            case R.id.colleagebike_button:

                // The same activity gets is=0 here, and is=1 from the mini-program dialog when
                // WeChat is not found.
                startActivity(new Intent(getActivity(), SchoolBikeActivity.class).putExtra("is",0
                ));
                break;
            case R.id.notify_rel:
                startActivity(new Intent(getActivity(), CertificationNewActivity.class));
                break;
            default:
                break;
        }
    }

    private void gotowxminofshengshi(){
        // Not cancelable, so the dialog closes only through one of its two buttons.
        new AlertDialog.Builder(getActivity()).setMessage("即将打开神实商城小程序（请先下载微信客户端）").
                setCancelable(false).
                setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When WeChat is detected, a client is made with appId and a launch
                        // request for the release build of the mini program named by req.userName
                        // is sent; otherwise SchoolBikeActivity opens with is=1.
                        if (isWeChatAppInstalled(getActivity())){
                            String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
                            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
                            WXLaunchMiniProgram.Req req=new WXLaunchMiniProgram.Req();
                            req.userName="YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                            req.miniprogramType= WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            api.sendReq(req);
                        }else {
                            startActivity(new Intent(getActivity(), SchoolBikeActivity.class).putExtra("is",1
                            ));

                        }

                        // Runs after either branch, so the dialog closes whether or not the launch
                        // request was sent.
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Asks device/beingUsedDevice about the given biz_type and opens a screen from the reply. A
     * data value of "[]" opens TakeOutActivity with fromwhere s. Data with type "use" is checked
     * by shop.biz_type: if it equals s, IsUsingActivity opens; otherwise TakeOutActivity opens
     * with that other biz_type. Any other type opens TakeOutActivity with s. Example: s "1" with
     * data {"type":"use","shop":{"biz_type":"2"}} opens TakeOutActivity with fromwhere "2".
     */
    private void isusingorsubscribeDevice(final String s) {
        ViseHttp.GET("device/beingUsedDevice").addParam("token",user_token).addParam("biz_type",s).tag("2").request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("是否正在使用",data);
                try {
                    int err_code = new JSONObject(data).getInt("code");
                    String err_msg = new JSONObject(data).getString("msg");

                    if (err_code == 1) {
                        Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    } else if (err_code==1000){
                        Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();

                        SpUtil.putString(getActivity(), "token", null);

                        startActivity(new Intent(getActivity(),LoginActivity.class));
                        getActivity().finish();
                    }else {
                        // getString returns data's text form, so an empty JSON array compares
                        // equal to "[]"; the return stops the object parse below from running on
                        // it.
                        if ( new JSONObject(data).getString("data").equals("[]")){

                            startActivity(new Intent(getActivity(), TakeOutActivity.class)
                                    .putExtra("fromwhere", s));
                            return;
                        }
                        JSONObject objectdatas=new JSONObject(data).getJSONObject("data");
                        if (objectdatas.getString("type").equals("use")){

                            String biz1 = objectdatas.getJSONObject("shop").getString("biz_type");
                            if (s.equals(biz1)){
                                startActivity(new Intent(getActivity(), IsUsingActivity.class)
                                        .putExtra("biz_type", biz1));
                            }else {
                                startActivity(new Intent(getActivity(), TakeOutActivity.class)
                                        .putExtra("fromwhere", biz1));
                            }
                        }else {
                            startActivity(new Intent(getActivity(), TakeOutActivity.class)
                                    .putExtra("fromwhere", s));
                        }


                    }

                } catch (Exception e) {
                            // Any parse failure or missing key is only printed, and no screen
                            // opens.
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
        // Runs each time the fragment starts, so the notice reflects the latest verification
        // state, for example after coming back from CertificationNewActivity.
        initUserInfo();
        initBannerData();
        // Resumes the autoplay that onStop paused.
        banner.startAutoPlay();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        // Cancels ViseHttp requests still pending before the fragment is torn down, since their
        // callbacks use views and getActivity().
        ViseHttp.cancelAll();
        super.onDestroy();
    }


    public static boolean isWeChatAppInstalled(Context context) {
        // The SDK check runs first. If it reports no install, the installed package list is
        // scanned for com.tencent.mm, ignoring case, and false is returned when neither check
        // finds it, including when the list is null.
        api = WXAPIFactory.createWXAPI(context,"Your WeChat AppId");

        if (api.isWXAppInstalled()) {
            return true;
        } else {
            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
