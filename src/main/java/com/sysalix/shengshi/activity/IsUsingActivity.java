/*
 * Shows the device the user is currently using, refreshes its status from the server and sends
 * lock, search, seat and return commands for it. onCreate reads the token from SpUtil and biz_type
 * from the intent, starts a single location fix, binds the views, requests the status once and
 * then schedules repeat requests. Each successful status response rewrites the shop and device
 * fields that the click handlers later read, so every command and the navigation use what the
 * latest successful poll stored. The location fix passes through mhandler into startla/startln,
 * which become the navigation start point. onDestroy cancels network requests and the polling
 * runnable, and releases the location client.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.map.NaviActivity;
import com.sysalix.shengshi.util.Loading;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every action button and as the listener for the one-shot
 * location request.
 */
public class IsUsingActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
    private TitleView titleView;
    /**
     * Drives only the status polling; location results go through the separate mhandler below.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable;
    private ImageView isusingBikeorele, tonavi;

    private TextView returnbike, bluetooth, findbike, gprs_status, gps_status, isusingCurrentv, kaizuodian,
            isusingStore, isusingPlate, isusingtodayRemainmileage,
            isusingRemainmileage, isusingBattery, lock, findbike_ele, duandian_ele, returnbike_ele;

    private LinearLayout isele, isbike;

    /**
     * Filled from each successful status response and null until the first one arrives; biz_type
     * and user_token come from the intent and SpUtil instead.
     */
    private String biz_type, user_token, shopln, shopla, gpsstatus, gprsstatus, bluetoothstatus,
            type_name, shopname, lockstatus, bike_plat, device_id, device_name, voltage, user_biztype,
            MileageToday, Mileage, RemainingCapacity,electricity;
    private int expiration_time;

    /**
     * Stay 0.0 until the location fix arrives, and those zeros are what navigation receives before
     * then.
     */
    private double startla, startln;

    private Loading loading;
    /**
     * Time of the last back press seen by exit(), used for its two-second double-press window.
     */
    private long clickTime = 0;
    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isusing);

        biz_type = getIntent().getStringExtra("biz_type");
        user_token = SpUtil.getString(getApplicationContext(), "token");
        String isusing = getIntent().getStringExtra("isusing");
        context = this;
        initLocation();
        initTitleView();
        initView();

        // Requests the status at once so the screen fills without waiting for the first polling
        // tick.
        isusingorsubscribeDevice();
        getPolling();
    }

    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix is taken and then the client stops, so startla/startln keep the position from
        // when the screen opened.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);

        // 启动定位
        locationClient.startLocation();
    }


    private void getPolling() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                mHandler.postDelayed(this, 10000);
                isusingorsubscribeDevice();
            }
        };
        // The first repeat comes after 6000 ms, and later ones every 10000 ms; onDestroy removes
        // the runnable to stop the cycle.
        mHandler.postDelayed(runnable, 6000);
    }

    private void isusingorsubscribeDevice() {
        ViseHttp.GET("device/beingUsedDevice")
                .addParam("token", user_token)
                .addParam("biz_type", biz_type)
                .tag("11")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Code 1 carries an error message to show; any other code is read as
                            // success and must carry a data object with a shop inside, otherwise a
                            // JSONException is caught below and the screen keeps the previous
                            // poll's values.
                            if (code == 1) {
                                Toast.makeText(IsUsingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject data1 = new JSONObject(data).getJSONObject("data");
                                Log.e("----", data1.toString());
                                JSONObject shop = data1.getJSONObject("shop");
                                Log.e("----", shop.toString());
                                shopname = shop.getString("name");
                                shopln = shop.getString("lng");
                                shopla = shop.getString("lat");
                                type_name = shop.getString("type_name");
                                user_biztype = shop.getString("biz_type");
                                gpsstatus = data1.getString("gpsSignal");
                                gprsstatus = data1.getString("gprsSignal");
                                bluetoothstatus = data1.getString("Bluetooth");
                                RemainingCapacity = data1.getString("RemainingCapacity");
                                Mileage = data1.getString("Mileage");//总里程
                                MileageToday = data1.getString("MileageToday");//今日里程
                                device_name = data1.getString("device_name");
                                device_id = data1.getString("deviceid");
                                voltage = data1.getString("voltage");
                                bike_plat = data1.getString("plat");
                                lockstatus = data1.getString("lock");
                                electricity= data1.getString("electricity");
                                expiration_time = data1.getInt("expiration_time");
                                isusingStore.setText("门店 ：" + shopname);

                                // The layout choice uses biz_type from the response's shop, not
                                // the one from the intent: "1" shows the bike panel with the
                                // device name, anything else shows the electric panel with the
                                // type name.
                                if (user_biztype.equals("1")) {
                                    isusingBikeorele.setImageResource(R.mipmap.bike_isusing);
                                    isusingPlate.setText("车牌 :" + device_name);
                                    isele.setVisibility(View.GONE);
                                    isbike.setVisibility(View.VISIBLE);
                                } else {
                                    isusingBikeorele.setImageResource(R.mipmap.ele_info);
                                    isusingPlate.setText("型号 :" + type_name);
                                    isele.setVisibility(View.VISIBLE);
                                    isbike.setVisibility(View.GONE);
                                }
                                isusingtodayRemainmileage.setText(MileageToday + "Km");
                                isusingRemainmileage.setText(Mileage + "Km");
                                isusingCurrentv.setText(voltage + "mV");
                                isusingBattery.setText(electricity+ "%");
                                Drawable drawable;
                                // Only the exact string "0" counts as no signal (grey text,
                                // no-signal icon); any other value, empty included, gets the main
                                // colour and signal icon.
                                if (gpsstatus.equals("0")) {
                                    gps_status.setTextColor(getResources().getColor(R.color.item_line));
                                    drawable = getResources().getDrawable(R.mipmap.gps_nosigle);
                                    // setCompoundDrawables draws with the drawable's own bounds,
                                    // so without this setBounds call the icon would have zero
                                    // size.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    gps_status.setCompoundDrawables(null, drawable, null, null);
                                } else {
                                    gps_status.setTextColor(getResources().getColor(R.color.main_color));
                                    drawable = getResources().getDrawable(R.mipmap.gps);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    gps_status.setCompoundDrawables(null, drawable, null, null);
                                }
                                if (gprsstatus.equals("0")) {
                                    gprs_status.setTextColor(getResources().getColor(R.color.item_line));
                                    drawable = getResources().getDrawable(R.mipmap.gprs_nosigle);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    gprs_status.setCompoundDrawables(null, drawable, null, null);
                                } else {
                                    gprs_status.setTextColor(getResources().getColor(R.color.main_color));
                                    drawable = getResources().getDrawable(R.mipmap.gprs);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    gprs_status.setCompoundDrawables(null, drawable, null, null);
                                }
                                // The label here and the command in onClick follow the same field:
                                // "0" shows this label and makes a click send "clampon", any other
                                // value shows the other label, but a click sends "clampoff" only
                                // for "1".
                                if (lockstatus.equals("0")) {
                                    lock.setText("开锁");
                                    drawable = getResources().getDrawable(R.mipmap.bike_locked);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    lock.setCompoundDrawables(null, drawable, null, null);
                                    // The same drawable object is placed on both the bike and the
                                    // electric lock button, so both always show the same lock
                                    // icon.
                                    duandian_ele.setCompoundDrawables(null,drawable,null,null);
                                } else {
                                    lock.setText("关锁");
                                    drawable = getResources().getDrawable(R.mipmap.bike_lock);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    lock.setCompoundDrawables(null, drawable, null, null);
                                    duandian_ele.setCompoundDrawables(null,drawable,null,null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed poll leaves the last shown values in place; the next tick tries
                    // again.
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                });
    }

    private void initView() {
        isusingBikeorele = (ImageView) findViewById(R.id.isusing_bikeorele);
        isusingStore = (TextView) findViewById(R.id.isusing_store);
        isusingPlate = (TextView) findViewById(R.id.isusing_plate);
        isusingtodayRemainmileage = (TextView) findViewById(R.id.isusing_todaysremainmileage);
        isusingRemainmileage = (TextView) findViewById(R.id.isusing_remainmileage);
        isusingCurrentv = (TextView) findViewById(R.id.isusing_currentv);
        isusingBattery = (TextView) findViewById(R.id.isusing_battery);
        gps_status = (TextView) findViewById(R.id.gps_status);
        gprs_status = (TextView) findViewById(R.id.gprs_status);
        isele = (LinearLayout) findViewById(R.id.isele_Lin);
        isbike = (LinearLayout) findViewById(R.id.isbike_Lin);
        lock = (TextView) findViewById(R.id.duandian);
        findbike = (TextView) findViewById(R.id.findbike);
        kaizuodian = (TextView) findViewById(R.id.kaizuodian);

        tonavi = (ImageView) findViewById(R.id.navi_ridetostore);
        returnbike = (TextView) findViewById(R.id.returnbike);

        returnbike_ele = (TextView) findViewById(R.id.returnbike_ele);
        findbike_ele = (TextView) findViewById(R.id.findbike_ele);
        duandian_ele = (TextView) findViewById(R.id.duandian_ele);

        duandian_ele.setOnClickListener(this);
        findbike_ele.setOnClickListener(this);
        returnbike_ele.setOnClickListener(this);

        tonavi.setOnClickListener(this);
        returnbike.setOnClickListener(this);
        findbike.setOnClickListener(this);
        lock.setOnClickListener(this);
        kaizuodian.setOnClickListener(this);
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.isusing_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("正在使用中");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks do not update views after the activity is
        // gone.
        ViseHttp.cancelAll();
        mHandler.removeCallbacks(runnable);// 关闭定时器处理
        locationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity1 and closes this screen instead of returning to whatever
        // opened it.
        startActivity(new Intent(IsUsingActivity.this, MainActivity1.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through onBackPressed and consumes it, so the back behaviour
        // has one path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Needs two presses within 2000 ms: a press at t shows the toast, one at t+1500 ms ends
        // the process, while one at t+2500 ms only shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.duandian:
                // Uses the lock state from the latest poll; values other than "0" and "1", or none
                // before the first poll, send no command.
                if ("0".equals(lockstatus)) {
                    handleDevice("clampon");
                } else if ("1".equals(lockstatus)) {
                    handleDevice("clampoff");
                }
                break;
            case R.id.duandian_ele:
                if ("0".equals(lockstatus)) {
                    handleDevice("clampon");
                } else if ("1".equals(lockstatus)) {
                    handleDevice("clampoff");
                }
                break;
            case R.id.findbike:
                handleDevice("searching");
                break;
            case R.id.findbike_ele:
                handleDevice("searching");
                break;
            case R.id.kaizuodian:
                handleDevice("cushion");
                break;
            case R.id.navi_ridetostore:
                // The shop coordinates are kept as strings from the poll and parsed here; the
                // current position from the location fix goes along as the start point.
                if (shopla == null || shopln == null) {
                    Toast.makeText(IsUsingActivity.this, "当前没有门店位置", Toast.LENGTH_SHORT).show();
                    break;
                }
                double la = Double.valueOf(shopla);
                double ln = Double.valueOf(shopln);
                startActivity(new Intent(IsUsingActivity.this, NaviActivity.class).putExtra("isusing", true).putExtra("la", la)
                        .putExtra("ln", ln)
                        .putExtra("startla", startla)
                        .putExtra("startln", startln)
                        .putExtra("shopname", shopname));
                break;
            case R.id.returnbike:
                ReturnBikeorele();
                break;
            case R.id.returnbike_ele:
                ReturnBikeorele();
                break;
            default:
                break;
        }
    }

    private void ReturnBikeorele() {
        ViseHttp.GET("device/returnDevice")
                .addParam("token", user_token)
                .addParam("biz_type", user_biztype)
                .addParam("deviceid", device_id)
                .tag("1")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("11111", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            if (code == 1) {
                                String msg = new JSONObject(data).getString("msg");
                                Toast.makeText(IsUsingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = new JSONObject(data).getString("msg");
                                // Drops the first two and last two characters of the message
                                // before showing it; for example "[[done]]" (length 8) becomes
                                // substring(2, 6), "done".
                                String substring = msg.substring(2, msg.length() - 2);
                                Toast.makeText(IsUsingActivity.this, substring, Toast.LENGTH_SHORT).show();
                                // The returned device's screen closes, which ends its polling.
                                startActivity(new Intent(IsUsingActivity.this, MainActivity1.class));
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                });
    }

    /**
     * Sends one command, such as "clampon", "clampoff", "searching" or "cushion", for the device
     * whose id the last poll stored.
     */
    private void handleDevice(String type) {
        ViseHttp.GET("device/handleDevice")
                .addParam("token", user_token)
                .addParam("deviceid", device_id)
                .addParam("type", type)
                .addParam("biz_type", biz_type)
                .tag("handleDevice")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("handleDevice",data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Both branches show the server message, so success and error look the
                            // same to the user.
                            if (code == 1) {
                                Toast.makeText(IsUsingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(IsUsingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Only transport failures reach here and show a fixed error toast; server
                        // errors arrive in onSuccess with their own message.
                        Toast.makeText(IsUsingActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means a valid fix; otherwise the error is only logged and
            // startla/startln keep their 0.0 defaults.
            if (aMapLocation.getErrorCode() == 0) {// 定位成功回调信息，设置相关消息
                // The result is handed to mhandler as a LOCTIONOK message, and mhandler stores the
                // coordinates.
                Message message = mhandler.obtainMessage();
                message.what = LOCTIONOK;
                message.obj = aMapLocation;
                mhandler.sendMessage(message);
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }


    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * updates startla/startln there.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCTIONOK:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    Log.e("----", aMapLocation.getAdCode() + "");
                    startla = aMapLocation.getLatitude();
                    startln = aMapLocation.getLongitude();
                    break;
            }
        }
    };
    /**
     * Message code that mhandler checks to recognise a location result.
     */
    public static final int LOCTIONOK = 1;

}
