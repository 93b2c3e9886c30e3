/*
 * Hosts the app's three-tab main screen: a non-swipeable pager shows a home, a service and a mine
 * fragment, chosen by a row of radio buttons. onCreate binds the views, wires the pager to a fixed
 * fragment array, sets up the title bar and asks for runtime permissions. It then fires two
 * independent network calls with the stored token: one may open a coupon award screen, the other
 * may open an in-use screen. Back presses are gated by a two-press exit.
 */
package com.sysalix.shengshi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.fragment.HomeFragment1;
import com.sysalix.shengshi.fragment.MineFragment;
import com.sysalix.shengshi.fragment.ServiceFragment;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.NoScrollViewPager;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.permission.OnPermissionCallback;
import com.vise.xsnow.permission.PermissionManager;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the tab buttons and its own page listener, so tab taps and
 * page changes meet in this class.
 */
public class MainActivity1 extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private ImageView mineTopBar;
    private Fragment[] mFragments;
    private Context context;
    private Fragment currentFragment = new Fragment();
    private FragmentManager fragmentManager;
    private HomeFragment1 homeFragment;
    private ServiceFragment serviceFragment;
    private MineFragment mineFragment;
    private String user_token;
    /**
     * Set by the first back press in onKeyDown and cleared by its delayed runnable; while true, the
     * next back press finishes the activity.
     */
    private boolean isExit;
    private boolean mIsExit;
    private long clickTime = 0;

    private NoScrollViewPager content;
    private RadioGroup radioGroup;
    private RadioButton mainpage,servicepage,mypage;
    private String biz_type;
    private int mIndex;
    private ImageView imageView1;
    private TitleView titleView;
    /**
     * Holds the raw JSON text of the server's user_device value, compared against "[]" to tell an
     * empty list from a non-empty one.
     */
    private String user_device;
    private String user_car;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before bindFrament because bindFrament calls setAdapter on content,
        // which is null until initView finds it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // The token is read once here and reused by both requests below; an empty or null token is
        // still sent as-is.
        user_token = SpUtil.getString(getApplicationContext(), "token");
        context = getApplicationContext();

        initView();
        bindFrament();
        initTitleview();
        initPermissionsGPS();
        initisnewuser();
        isusingorsubscribeDevice();

    }

    //新人优惠活动
    private void initisnewuser() {
         // Asks the server for the new-user coupon state; the request is asynchronous, so it can
         // finish after the device check below.
         ViseHttp.POST("user/getCouponInfo")
                 .addParam("token",user_token)
                 .request(new ACallback<String>() {
                     @Override
                     public void onSuccess(String data) {
                         Log.e("新人优惠",data);
                         try {
                             // Each field parses the response again; a body that is not a JSON
                             // object throws and lands in the catch below.
                             int code = new JSONObject(data).getInt("code");
                             String msg = new JSONObject(data).getString("msg");
                             if (code == 1) {
                                 Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                             } else if (code == 1000) {
                                 Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                 SpUtil.putString(MainActivity1.this, "token", null);
                                 startActivity(new Intent(MainActivity1.this, LoginActivity.class));
                                 finish();
                             } else {
                                 // The whole data object is passed on as JSON text under the
                                 // "coupe" extra; the award screen opens for any status other than
                                 // "0".
                                 String coupe = new JSONObject(data).getString("data");
                                 String status = new JSONObject(data).getJSONObject("data").getString("status");
                                 if (!"0".equals(status)){
                                     startActivity(new Intent(MainActivity1.this,AwardActivity.class).putExtra("coupe",coupe));
                                 }
                             }

                         } catch (Exception e) {
                             e.printStackTrace();

                         }
                     }

                     @Override
                     public void onFail(int errCode, String errMsg) {
                         Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();
                     }
                 });

    }

    private void initTitleview() {
        titleView = (TitleView)findViewById(R.id.ismain);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("神实出行");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setLeftBtnVisibility(false);
        titleView.setRightBtnImageRes(R.mipmap.chatwithme);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guards against a double tap opening two message screens.
                if (!ClickUtils.isFastDoubleClick()){
                    startActivity(new Intent(MainActivity1.this,MessageActivity.class));
                }
            }
        });

    }

    /**
     * Requested together in one call from initPermissionsGPS.
     */
    private String[] permissionGroup = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH
    };
    /**
     * Creates the three tab fragments once; their order in mFragments fixes the page indexes used
     * by onClick and onPageSelected (0 home, 1 service, 2 mine).
     */
    private void bindFrament() {
        homeFragment = new HomeFragment1();
        serviceFragment = new ServiceFragment();
        mineFragment = new MineFragment();

        mFragments = new Fragment[]{homeFragment, serviceFragment, mineFragment};


        // getItem hands out the prebuilt instances instead of creating new ones, so every page
        // always maps to the same fragment object.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container,position,object);
            }
        };

        content.setAdapter(fragmentPagerAdapter);
        // Registers this activity so every page change, including ones started by onClick, runs
        // onPageSelected.
        content.addOnPageChangeListener(this);

    }


    private void initPermissionsGPS() {
        // The callbacks are empty, so granted, refused and never-ask results all leave the screen
        // unchanged.
        PermissionManager.instance().request(this, new OnPermissionCallback() {

            @Override
            public void onRequestAllow(String permissionName) {

            }

            @Override
            public void onRequestRefuse(String permissionName) {

            }

            @Override
            public void onRequestNoAsk(String permissionName) {

            }


        }, permissionGroup);
    }

    private void initView() {

        radioGroup = (RadioGroup) findViewById(R.id.rgTools);
        content = (NoScrollViewPager) findViewById(R.id.content);
        mainpage = (RadioButton) findViewById(R.id.rbHome);
        mineTopBar=(ImageView)findViewById(R.id.ismine);
        servicepage = (RadioButton) findViewById(R.id.rbService);
        mypage = (RadioButton) findViewById(R.id.rbMine);
        mainpage.setOnClickListener(this);
        servicepage.setOnClickListener(this);
        mypage.setOnClickListener(this);
        // Uses setSelected, which marks the button's selected state, not setChecked.
        mainpage.setSelected(true);

    }


    @Override
    public void onClick(View v) {

        // Maps each radio button to its page index; false jumps with no scroll animation, and
        // onPageSelected then updates the button checks.
        switch (v.getId()) {
            case R.id.rbHome: {
                content.setCurrentItem(0,false);
            }
            break;
            case R.id.rbMine: {
                content.setCurrentItem(2,false);
            }
            break;

            case R.id.rbService: {
                content.setCurrentItem(1,false);
            }
            break;
            default:
                break;
        }


    }


    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {

        // Re-marks the home button as selected on return, whatever page is current.
        mainpage.setSelected(true);
        super.onRestart();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio checks in step with the page: only the current tab's button stays checked.
     * The mine page (2) hides the title bar and shows mineTopBar; the other two pages do the
     * reverse.
     */
    @Override
    public void onPageSelected(int position) {
        if(position==0){

            mainpage.setChecked(true);
            servicepage.setChecked(false);
            mypage.setChecked(false);
            titleView.setVisibility(View.VISIBLE);
            mineTopBar.setVisibility(View.GONE);
        }else if(position==1) {

            mainpage.setChecked(false);
            servicepage.setChecked(true);
            mypage.setChecked(false);
            titleView.setVisibility(View.VISIBLE);
            mineTopBar.setVisibility(View.GONE);
        }else if (position==2){

            mainpage.setChecked(false);
            servicepage.setChecked(false);
            mypage.setChecked(true);
            titleView.setVisibility(View.GONE);
            mineTopBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first press shows the toast and sets isExit, which goes back to false 2 s later; a
            // press inside that window finishes, a later one shows the toast again.
            if (isExit)
                finish();
            else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);

            }

            // Returning true consumes the back key so the default back handling never runs.
            return true;

        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server whether the user has a device or car in use and opens IsUsingNewActivity
     * when either list is non-empty.
     */
    private void isusingorsubscribeDevice(){
        ViseHttp.GET("device/beingUsedDevice")
                .addParam("token",user_token)
                .addParam("biz_type","1")
                .tag("2")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("是否正在使用",data);

                        Log.e("是否正在使用",data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            } else if (code == 1000) {
                                Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                SpUtil.putString(MainActivity1.this, "token", null);
                                startActivity(new Intent(MainActivity1.this, LoginActivity.class));
                                finish();
                            } else {
                                // getString on a JSON array yields its text, so an empty list
                                // reads as exactly "[]".
                                JSONObject data1 = new JSONObject(data).getJSONObject("data");
                                user_device = data1.getString("user_device");
                                user_car = data1.getString("user_car");

                                Log.e("是否正在使用biztype","----");
                                // Car only gives biz_type "1"; device only or both give "2"; when
                                // both are "[]" no screen opens.
                                if (user_device.equals("[]") && !user_car.equals("[]")){

                                    startActivity(new Intent(MainActivity1.this,IsUsingNewActivity.class).putExtra("biz_type","1"));

                                }else if (user_car.equals("[]") && !user_device.equals("[]")){

                                    startActivity(new Intent(MainActivity1.this,IsUsingNewActivity.class).putExtra("biz_type","2"));

                                }else if (!user_car.equals("[]") && !user_device.equals("[]")){

                                    startActivity(new Intent(MainActivity1.this,IsUsingNewActivity.class).putExtra("biz_type","2"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Unlike the coupon call, this failure toast uses the activity as context
                        // and shows for the long duration.
                        Log.e("失败",errMsg);
                        Toast.makeText(MainActivity1.this,"网络错误",Toast.LENGTH_LONG).show();

                    }
                });
    }
}
