/*
 * Shows and controls the vehicle or battery the user currently has. On start it fetches the user's
 * in-use devices and picks one: the saved last_deviceid, or else the first one returned. It then
 * loads that device's details and fills the status, mileage, battery and remaining-time views, and
 * a Handler re-requests the same device every ten seconds after a first delay of six. The find,
 * lock, unlock and open-seat controls go through the Xiaoan Bluetooth client when the device
 * reports offline, is not a battery and Bluetooth is on, and through the device/handleDevice
 * request otherwise. Fields written by the device-info response (device_id, isOnline,
 * user_biztype, shop coordinates, rental times) are read by the click handlers, dialogs and
 * navigation, so those actions use whatever the latest poll returned.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.tu.loadingdialog.LoadingDailog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.DeviceSelectAdapter;
import com.sysalix.shengshi.bean.BikeOrEle;
import com.sysalix.shengshi.map.NaviActivity;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.CustomPopWindow;
import com.sysalix.shengshi.view.TitleView;
import com.sysalix.shengshi.view.VerticalProgressBar;
import com.vise.utils.system.VibrateUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.cyvivan.sdk.XiaoanBleApiClient;
import com.cyvivan.sdk.ble.model.Response;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.listeners.BleCallback;
import com.cyvivan.sdk.listeners.BleStateChangeListener;
import com.cyvivan.sdk.listeners.ScanResultCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IsUsingNewActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, BleStateChangeListener, ScanResultCallback, GeocodeSearch.OnGeocodeSearchListener {
    private TitleView titleView;
    private TitleView isusingnewTitle;
    private TextView gpsStatus;
    private TextView gprsStatus;
    private TextView bluetoothStatus;
    private TextView isusingnewLockstatus;
    private TextView isusingnewFindbikeorele;
    private TextView isusingnewLocation;
    private TextView isusingnewOpencushion;
    private TextView isusingnewLockbikeorele;
    private TextView isusingnewUnlockbikeorele;
    private VerticalProgressBar VerticalProgressBarRemainingmileage;
    private ImageView isusingnewRemainingbattery;
    private TextView remainingbatteryValue;
    private TextView remainingmileageValue;
    private ImageView isusingnewType;
    /**
     * Drives only the ten-second polling loop; location fixes travel through the separate mhandler
     * declared further down.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the most recently started polling task, so removeCallbacks(runnable) stops exactly
     * that chain and no earlier one.
     */
    private Runnable runnable;
    private boolean isfirst;
    private Button isuingnewRenewal;
    private Button isuingnewRepair;
    private Button isuingnewReturnbike;
    private TextView isusingnewTodaymi;
    private TextView isusingnewRemainingMileage;
    private TextView isusingnewCurrentvoltage;
    private TextView isusingnewElectricitytoday;
    private TextView isusingnewIseleorbike;
    private TextView remaintime;
    private TextView isusingRemainingtime;
    private CustomPopWindow mPopWindow;
    private TextView isusingnewPlateormodeltext;
    private TextView isusingnewPlateormodel;
    private TextView isusingnewOwnstore;
    private Button unbindcar;
    private Dialog tyjDialog;
    private ImageView closethisdialog;
    private TextView showsaleText;
    private Button depositcancelButton;
    private Button returndepositButton;
    private Button selectokutton;
    private Button selectcancelbutton;
    private ListView device_list;
    private DeviceSelectAdapter deviceSelectAdapter;
    /**
     * Devices parsed by ToparseData from the in-use list; the selection dialog shows these and
     * maps a tapped position back to a device id and biz type.
     */
    private List<BikeOrEle.UserDeviceBean> userDeviceBeans = new ArrayList<>();
    private Context context;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Message.what value used by onLocationChanged to hand a successful fix to mhandler.
     */
    public static final int LOCTIONOK = 1;
    private String locationaddress;
    /**
     * The phone's own latitude and longitude from the one-shot location fix, written by mhandler
     * and sent as the navigation start point; both stay 0.0 until a fix arrives.
     */
    private double startla;
    private double startln;
    /**
     * Device coordinates as strings from the last device-info response; the location button treats
     * an empty value, or none before the first response, as having no position.
     */
    private String str_la;
    private String str_ln;
    private double la;
    private double ln;
    private String shopname;
    /**
     * Shop coordinates as strings; null until the first device-info response, which is why the
     * navigate-to-store menu entry checks them before parsing.
     */
    private String shopln;
    private String shopla;
    private String type_name;
    private String voltage;
    private String bike_plat;
    private LatLonPoint latLonPoint;
    private GeocodeSearch geocoderSearch;
    /**
     * Type used for requests and layout. It starts from the intent's device_type and is then
     * overwritten, in turn, by the first parsed device, by the device-id length in torequestdevice
     * and finally by the biz_type in the response.
     */
    private String user_biztype;
    /**
     * Type passed in by the launching intent and never changed here. The in-use and return
     * requests send it, and the Bluetooth checks in onClick and onDestroy test it rather than
     * user_biztype.
     */
    private String biz_type;
    private String RemainingCapacity;
    private String Mileage;
    private String MileageToday;
    private String bluetoothstatus;
    private String gpsstatus;
    private String gprsstatus;
    /**
     * Denominator of the mileage progress bar; set to 0 when the response's RemainMileage is an
     * empty string.
     */
    private int remainMileage;
    private String lockstatus;
    private LoadingDailog mloadingdialog;
    private String user_token;
    private int int_electricity;
    private String electricity;
    private int intday;
    private String device_name;
    private String device_id;
    private String device_status;
    private int bt;
    /**
     * 0 means the last response reported the device offline. Together with a non-battery type and
     * an enabled adapter, this value selects the Bluetooth path for the controls.
     */
    private int isOnline;
    /**
     * End of the rental period in seconds, read from endtime; compared with the current second for
     * the remaining-time text, and with start_time for the rental-days count.
     */
    private int expiration_time;
    private BluetoothAdapter bluetoothAdapter;
    private XiaoanBleApiClient apiClient;
    /**
     * Id of the device this screen shows. It comes from the saved preference or the first listed
     * device, is replaced when the user selects another device, and is used by every poll and by
     * unbinding.
     */
    private String last_deviceid;
    private int start_time;

    /**
     * Reads the intent and the stored token, then builds everything in a fixed order. context must
     * be assigned before initLocation passes it to the location client. initView must create the
     * loading dialog, the views and the Bluetooth adapter before the requests and polling whose
     * callbacks use them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isusingnew);
        biz_type = getIntent().getStringExtra("biz_type");
        user_token = SpUtil.getString(getApplicationContext(), "token");
        Intent intent = getIntent();
        String isusing = intent.getStringExtra("isusing");
        int bikeorele = getIntent().getIntExtra("device_type", 1);
        user_biztype = bikeorele + "";
        isfirst = SpUtil.getBoolean(getApplicationContext(), "isfirst", true);
        context = this;
        initLocation();
        initTitleView();
        initView();
        initXiaoAnBle();
        isusingorsubscribeDevice();
        getPolling();
        // The requests started just above have not answered while onCreate runs, so isOnline is
        // still its default 0. The test therefore depends only on device_type: a launch without
        // device_type defaults to 1 and switches the adapter on.
        if (isOnline == 0 && !"2".equals(user_biztype)) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Builds the Bluetooth client with this activity as state listener (onConnect, onDeviceReady
     * and the rest) and as scan-result callback. apiClient must exist before a device-info
     * response reaches the Bluetooth branch.
     */
    private void initXiaoAnBle() {
        XiaoanBleApiClient.Builder builder = new XiaoanBleApiClient.Builder(this);
        builder.setBleStateChangeListener(this);
        builder.setScanResultCallback(this);
        apiClient = builder.build();
    }

    /**
     * Requests a single high-accuracy fix. With setOnceLocation(true), onLocationChanged delivers
     * one result instead of continuous updates, and that result becomes the navigation start
     * point.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(this.context);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Creates a new polling task and posts it after 6 seconds. Each run re-posts itself 10 seconds
     * ahead before requesting, so a failed request does not break the chain; only
     * removeCallbacks(runnable) or closing the screen stops it. Each call replaces the runnable
     * field.
     */
    private void getPolling() {
        runnable = new Runnable() {

            @Override
            public void run() {
                // handler自带方法实现定时器
                mHandler.postDelayed(this, 10 * 1000);
                // Reads the last_deviceid field at run time, so a device chosen in the selection
                // dialog is the one later polls request.
                torequestdevice(last_deviceid);
            }
        };
        mHandler.postDelayed(runnable, 6000);
    }

    /**
     * Asks for the user's in-use devices. The data object holds two JSON arrays, user_car and
     * user_device, which are read as strings and combined into one list for ToparseData. When both
     * are "[]" no branch runs: no detail request is made here, and the first poll finds
     * last_deviceid still null.
     */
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
                            // code 1 is handled as a failure: its msg is only shown, and nothing
                            // is parsed.
                            if (code == 1) {
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject data1 = new JSONObject(data).getJSONObject("data");
                                Log.e("轮询数据是", data1.toString());
                                String user_car = data1.getString("user_car");
                                String user_device = data1.getString("user_device");
                                if (user_car.equals("[]") && !user_device.equals("[]")) {
                                    ToparseData(user_device);
                                } else if (!user_car.equals("[]") && user_device.equals("[]")) {
                                    ToparseData(user_car);
                                } else if (!user_car.equals("[]") && !user_device.equals("[]")) {
                                    // Joins two arrays as text: the device array loses its closing
                                    // bracket and the car array its opening one. For example,
                                    // user_device "[{a}]" gives "[{a}", user_car "[{b}]" gives
                                    // "{b}]", and the join is "[{a},{b}]", with device entries
                                    // first.
                                    String split = user_device.split("\\]")[0];
                                    String split1 = user_car.split("\\[")[1];
                                    String userCarAndEle = split + "," + split1;
                                    Log.e("车电数据是", userCarAndEle);
                                    ToparseData(userCarAndEle);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed in-use request only shows a toast; the loading dialog stays
                        // until the first poll runs with a null id and closes it.
                        Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Parses the array into UserDeviceBean objects and takes user_biztype from the first entry. It
     * prefers the id saved by the selection dialog over the first entry's id, so a chosen device
     * stays chosen across restarts until returning or unbinding clears it. Parse errors or an empty
     * list throw and are only printed, leaving last_deviceid unset.
     */
    private void ToparseData(String ele_car) {
        Log.e("是否正在使用", ele_car);
        try {
            userDeviceBeans = new Gson().fromJson(ele_car, new TypeToken<ArrayList<BikeOrEle.UserDeviceBean>>() {
            }.getType());
            Log.e("isfirst-", isfirst + "");
            user_biztype = userDeviceBeans.get(0).getBiz_type();
            if (SpUtil.getString(this, "last_deviceid").equals("")) {
                last_deviceid = userDeviceBeans.get(0).getDeviceid();
            } else {
                last_deviceid = SpUtil.getString(this, "last_deviceid");
                Log.e("mydevice", last_deviceid + "");
            }
            torequestdevice(last_deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one device's details and refreshes the whole screen from them; called at start, by
     * every poll and by the selection dialog's OK button. A null id (nothing loaded yet) only
     * closes the loading dialog and shows a network error.
     */
    private void torequestdevice(String last_deviceid) {
        if (last_deviceid == null) {
            if (mloadingdialog.isShowing())
                mloadingdialog.dismiss();
            Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
        } else {
            // The id's length picks the type sent with this request: 15 characters give "1", any
            // other length gives "2". The response's biz_type overwrites the value afterwards.
            if (last_deviceid.length()==15){
                // 自行车
                user_biztype="1";
            }else {
                user_biztype="2";
            }
            Log.e("param is ", "-----"+last_deviceid+"-----"+user_biztype);
            ViseHttp.GET("device/getDeviceInfo")
                    .tag("11")
                    .addParam("token", user_token)
                    .addParam("deviceid", last_deviceid)
                    .addParam("biz_type", user_biztype)
                    .request(new ACallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.e("使用", data);
                            if (mloadingdialog.isShowing())
                                mloadingdialog.dismiss();

                            try {
                                int code = new JSONObject(data).getInt("code");
                                String msg = new JSONObject(data).getString("msg");
                                // code 1 shows the message and closes the screen, and so does a
                                // failed request in onFail. Closing ends polling, because
                                // onDestroy removes the runnable.
                                if (code == 1) {
                                    Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (code == 1000) { // token 过期，重新登陆
                                    Toast.makeText(IsUsingNewActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                    SpUtil.putString(IsUsingNewActivity.this, "token", null);
                                    startActivity(new Intent(IsUsingNewActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    Log.e("单个info", data);
                                    // Each getString or getInt below throws if its key is missing.
                                    // That jumps to the catch and leaves every view as the
                                    // previous refresh set it.
                                    JSONObject data1 = new JSONObject(data).getJSONObject("data");
                                    //  得到店铺相关信息
                                    JSONObject shop = data1.getJSONObject("shop");
                                    shopname = shop.getString("name");
                                    shopln = shop.getString("lng");
                                    shopla = shop.getString("lat");
                                    type_name = shop.getString("type_name");
                                    gpsstatus = data1.getString("gpsSignal");
                                    gprsstatus = data1.getString("gprsSignal");
                                    bluetoothstatus = data1.getString("Bluetooth");
                                    RemainingCapacity = data1.getString("RemainingCapacity");
                                    Mileage = data1.getString("Mileage");
                                    MileageToday = data1.getString("MileageToday");
                                    device_name = data1.getString("device_name");
                                    device_id = data1.getString("deviceid");
                                    voltage = data1.getString("voltage");
                                    bike_plat = data1.getString("plat");
                                    lockstatus = data1.getString("lock");
                                    electricity = data1.getString("electricity");
                                    // endtime and starttime are read as whole seconds, the same
                                    // unit the remaining-time calculation below compares against.
                                    expiration_time = data1.getInt("endtime");
                                    start_time = data1.getInt("starttime");
                                    device_status = data1.getString("status");
                                    // An empty RemainMileage is stored as 0. Any other value must
                                    // parse as an int, or the catch ends this refresh.
                                    if (data1.getString("RemainMileage").equals("")) {
                                        remainMileage = 0;
                                    } else {
                                        remainMileage = Integer.parseInt(data1.getString("RemainMileage"));
                                    }
                                    isOnline = data1.getInt("isOnline");
                                    str_la = data1.getString("lat");
                                    str_ln = data1.getString("lng");
                                    // From here on the response's own biz_type decides the layout
                                    // and the type sent with later control requests, replacing the
                                    // length-based value set before the request.
                                    user_biztype = data1.getString("biz_type");
                                    if (expiration_time == 0) {
                                        isusingRemainingtime.setText("0天0小时");
                                    } else {
                                        // The first ten digits of the current millisecond time are
                                        // the current time in whole seconds, the unit endtime
                                        // uses.
                                        int currenttime = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));
                                        int remaining_time = expiration_time - currenttime;
                                        if (remaining_time <= 0) {
                                            isusingRemainingtime.setText("已到期请及时续费");
                                        } else {
                                            //计算相差天数    
                                            // Seconds are converted to milliseconds for
                                            // toparseday. For example, endtime 1,000,090,000
                                            // against a current second of 1,000,000,000 leaves
                                            // 90,000 s, which is 90,000,000 ms and gives "1天1小时".
                                            String remainingtime = toparseday(remaining_time * 1000L);
                                            Log.e("[[[[[", remainingtime);
                                            isusingRemainingtime.setText(remainingtime);
                                        }
                                    }

                                    remainingmileageValue.setText(Mileage + "km"); // 里程
                                    // An empty electricity string counts as 0 percent, so the
                                    // battery icon falls to the lowest band.
                                    if (electricity.equals(""))
                                        int_electricity = 0;
                                    else
                                        int_electricity = Integer.parseInt(electricity);
                                    remainingbatteryValue.setText(int_electricity + "%"); // 电量
                                    // Picks one of eleven icons in ten-percent bands, each upper
                                    // bound inclusive. For example, 35 fails the first three bands
                                    // and matches 30 < 35 <= 40, showing ele4. Values of 0 or
                                    // below show ele0, and values above 100 match no branch, so
                                    // the previous icon stays.
                                    if (int_electricity <= 10 && int_electricity > 0) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele1);
                                    } else if (int_electricity <= 20 && int_electricity > 10) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele2);
                                    } else if (int_electricity <= 30 && int_electricity > 20) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele3);
                                    } else if (int_electricity <= 40 && int_electricity > 30) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele4);
                                    } else if (int_electricity <= 50 && int_electricity > 40) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele5);
                                    } else if (int_electricity <= 60 && int_electricity > 50) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele6);
                                    } else if (int_electricity <= 70 && int_electricity > 60) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele7);
                                    } else if (int_electricity <= 80 && int_electricity > 70) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele8);
                                    } else if (int_electricity <= 90 && int_electricity > 80) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele9);
                                    } else if (int_electricity <= 100 && int_electricity > 90) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele10);
                                    } else if (int_electricity <= 0) {
                                        isusingnewRemainingbattery.setImageResource(R.mipmap.ele0);
                                    }

                                    isusingnewOwnstore.setText(shopname);

                                    // Types "1" and "2" show renewal, return and remaining time
                                    // and hide unbinding; only type "2" hides the open-seat
                                    // control and shows the battery model instead of the plate.
                                    if (user_biztype.equals("1")) { // 租自行车
                                        titleView.setTitleText("外卖租车");
                                        isusingnewIseleorbike.setText("车辆信息");
                                        isusingnewPlateormodeltext.setText("车牌号");
                                        isusingnewType.setImageResource(R.mipmap.isusingnew_bike);
                                        isusingnewPlateormodel.setText(device_name);
                                        isusingnewOpencushion.setVisibility(View.VISIBLE);
                                        isuingnewRenewal.setVisibility(View.VISIBLE);
                                        isuingnewReturnbike.setVisibility(View.VISIBLE);
                                        remaintime.setVisibility(View.VISIBLE);
                                        isuingnewReturnbike.setText("还车");
                                        isusingRemainingtime.setVisibility(View.VISIBLE);
                                        isusingnewFindbikeorele.setText("寻车");
                                        unbindcar.setVisibility(View.GONE);
                                        Drawable findforbike = getResources().getDrawable(R.mipmap.findforbike);
                                        findforbike.setBounds(0, 0, findforbike.getMinimumWidth(), findforbike.getMinimumHeight());
                                        isusingnewFindbikeorele.setCompoundDrawables(null, findforbike, null, null);
                                    } else if (user_biztype.equals("2")) { // 租电池
                                        titleView.setTitleText("外卖租电");
                                        isusingnewIseleorbike.setText("电池信息");
                                        isusingnewType.setImageResource(R.mipmap.isusing_ele);
                                        isusingnewPlateormodeltext.setText("电池型号");
                                        isusingnewPlateormodel.setText(type_name);
                                        isusingnewOpencushion.setVisibility(View.GONE);
                                        isuingnewRenewal.setVisibility(View.VISIBLE);
                                        isuingnewReturnbike.setVisibility(View.VISIBLE);
                                        isuingnewReturnbike.setText("还电");
                                        remaintime.setVisibility(View.VISIBLE);
                                        isusingRemainingtime.setVisibility(View.VISIBLE);
                                        isusingnewFindbikeorele.setText("寻电");
                                        unbindcar.setVisibility(View.GONE);
                                        Drawable findforele = getResources().getDrawable(R.mipmap.findforele);
                                        findforele.setBounds(0, 0, findforele.getMinimumWidth(), findforele.getMinimumHeight());
                                        isusingnewFindbikeorele.setCompoundDrawables(null, findforele, null, null);
                                    } else {
                                        // Any type other than "1" or "2" gets this layout:
                                        // renewal, return and remaining time are hidden but keep
                                        // their space (INVISIBLE), and the unbind button is shown.
                                        titleView.setTitleText("已购车辆");
                                        isusingnewIseleorbike.setText("车辆信息");
                                        isusingnewPlateormodeltext.setText("车牌号");
                                        isusingnewType.setImageResource(R.mipmap.isusingnew_bike);
                                        isusingnewPlateormodel.setText(device_name);
                                        isusingnewOpencushion.setVisibility(View.VISIBLE);
                                        isuingnewRenewal.setVisibility(View.INVISIBLE);
                                        isuingnewReturnbike.setVisibility(View.INVISIBLE);
                                        remaintime.setVisibility(View.INVISIBLE);
                                        isusingRemainingtime.setVisibility(View.INVISIBLE);
                                        isusingnewFindbikeorele.setText("寻车");
                                        unbindcar.setVisibility(View.VISIBLE);
                                        Drawable findforbike = getResources().getDrawable(R.mipmap.findforbike);
                                        findforbike.setBounds(0, 0, findforbike.getMinimumWidth(), findforbike.getMinimumHeight());
                                        isusingnewFindbikeorele.setCompoundDrawables(null, findforbike, null, null);
                                    }

                                    isusingnewTodaymi.setText(MileageToday + "Km");
                                    isusingnewRemainingMileage.setText(Mileage + "Km"); // 剩余里程
                                    isusingnewCurrentvoltage.setText(voltage + "mV");
                                    isusingnewElectricitytoday.setText(electricity + "%");

                                    // A status of "0" shows the no-signal icon; any other value,
                                    // including an empty string, shows the signal icon. The GPRS
                                    // view below follows the same rule.
                                    if (gpsstatus.equals("0")) {
                                        Drawable nodata = getResources().getDrawable(R.mipmap.gps_no);
                                        nodata.setBounds(0, 0, nodata.getMinimumWidth(), nodata.getMinimumHeight());
                                        gpsStatus.setCompoundDrawables(null, nodata, null, null);
                                    } else {
                                        Drawable gpshasdata = getResources().getDrawable(R.mipmap.gps_have);
                                        gpshasdata.setBounds(0, 0, gpshasdata.getMinimumWidth(), gpshasdata.getMinimumHeight());
                                        gpsStatus.setCompoundDrawables(null, gpshasdata, null, null);
                                    }
                                    if (gprsstatus.equals("0")) {
                                        Drawable nodata = getResources().getDrawable(R.mipmap.gprs_no);
                                        nodata.setBounds(0, 0, nodata.getMinimumWidth(), nodata.getMinimumHeight());
                                        gprsStatus.setCompoundDrawables(null, nodata, null, null);
                                    } else {
                                        Drawable gprshasdata = getResources().getDrawable(R.mipmap.gprs_have);
                                        gprshasdata.setBounds(0, 0, gprshasdata.getMinimumWidth(), gprshasdata.getMinimumHeight());
                                        gprsStatus.setCompoundDrawables(null, gprshasdata, null, null);
                                    }
                                    // Lock status "0" is shown as unlocked; every other value is
                                    // shown as locked.
                                    if (lockstatus.equals("0")) {
                                        isusingnewLockstatus.setText("未锁");
                                        Drawable isunlock = getResources().getDrawable(R.mipmap.lock_isopen);
                                        isunlock.setBounds(0, 0, isunlock.getMinimumWidth(), isunlock.getMinimumHeight());
                                        isusingnewLockstatus.setCompoundDrawables(null, isunlock, null, null);
                                    } else {
                                        isusingnewLockstatus.setText("已锁");
                                        Drawable islock = getResources().getDrawable(R.mipmap.lock_islock);
                                        islock.setBounds(0, 0, islock.getMinimumWidth(), islock.getMinimumHeight());
                                        isusingnewLockstatus.setCompoundDrawables(null, islock, null, null);
                                    }

                                    // Takes the ratio of Mileage to remainMileage, rounds it to
                                    // two decimals and scales it to a percentage. For example,
                                    // Mileage 30 and RemainMileage 60 give "0.50", then 50.0, and
                                    // a bar at 50. An unknown RemainMileage (0) gives an empty bar.
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    String pross = df.format(remainMileage == 0 ? 0 : Double.parseDouble(Mileage) / remainMileage);
                                    double progressValue = Double.parseDouble(pross) * 100;
                                    Log.e("setProgress", pross+""+progressValue);
                                    VerticalProgressBarRemainingmileage.setProgress((int) progressValue);

                                    // Offline, non-battery devices are reached over Bluetooth. The
                                    // client's status is read first, and a non-zero response code
                                    // starts a connection to device_id; onDeviceReady later shows
                                    // the Bluetooth icon.
                                    if (isOnline == 0 && !"2".equals(user_biztype) && bluetoothAdapter.isEnabled()) { // 如果车辆离线，用蓝牙连接控制
                                        apiClient.getStatus(new BleCallback() {
                                            @Override
                                            public void onResponse(Response response) {
                                                Log.e("蓝牙状态", response.toString());
                                                if (response.code != 0) {
                                                    // The fields are read again when the asynchronous
                                                    // answer arrives, so values written by a refresh
                                                    // that completed meanwhile are the ones tested.
                                                    if (isOnline == 0 && !"2".equals(user_biztype) && apiClient != null) {
                                                        apiClient.connectToIMEI(device_id);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed detail request, including one started by a poll, closes the
                        // loading dialog and the screen.
                        @Override
                        public void onFail(int errCode, String errMsg) {
                            if (mloadingdialog.isShowing())
                                mloadingdialog.dismiss();
                            Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }

    /**
     * Formats a millisecond span as days and hours, or hours alone when under a day. Under one
     * hour it returns "0秒" whatever the minutes and seconds are. For example, 3,600,000 gives
     * "1小时", 1,800,000 gives "0秒" and 90,000,000 gives "1天1小时".
     */
    private String toparseday(long millis) {
        long day = millis / (1000 * 60 * 60 * 24);
        long hour = (millis / (1000 * 60 * 60)) - (day * 24);
        long min = ((millis / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (millis / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (day != 0) {
            return day + "天" + hour + "小时";
        } else {
            if (hour != 0) {
                return hour + "小时";
            } else {
                return "0秒";
            }
        }
    }

    /**
     * Gets the default Bluetooth adapter, then creates and immediately shows the cancelable
     * loading dialog that the first device-info response dismisses. It also binds the views and
     * routes all action buttons to onClick.
     */
    private void initView() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(true);
        mloadingdialog = loadBuilder.create();
        mloadingdialog.show();
        isusingnewLockstatus = ((TextView) findViewById(R.id.isusingnew_lockstatus));
        isusingnewType = ((ImageView) findViewById(R.id.isusingnew_type));
        isusingRemainingtime = ((TextView) findViewById(R.id.isusing_remainingtime));
        gpsStatus = ((TextView) findViewById(R.id.gps_status));
        gprsStatus = ((TextView) findViewById(R.id.gprs_status));
        bluetoothStatus = ((TextView) findViewById(R.id.bluetooth_status));
        isusingnewFindbikeorele = ((TextView) findViewById(R.id.isusingnew_findbikeorele));
        isusingnewLocation = ((TextView) findViewById(R.id.isusingnew_location));
        isusingnewOpencushion = ((TextView) findViewById(R.id.isusingnew_opencushion));
        isusingnewLockbikeorele = ((TextView) findViewById(R.id.isusingnew_lockbikeorele));
        isusingnewUnlockbikeorele = ((TextView) findViewById(R.id.isusingnew_unlockbikeorele));
        VerticalProgressBarRemainingmileage = ((VerticalProgressBar) findViewById(R.id.VerticalProgressBar_Remainingmileage));
        remainingmileageValue = ((TextView) findViewById(R.id.remainingmileage_value));
        remainingbatteryValue = ((TextView) findViewById(R.id.remainingbattery_value));
        isusingnewRemainingbattery = ((ImageView) findViewById(R.id.isusingnew_remainingbattery));
        isusingnewIseleorbike = ((TextView) findViewById(R.id.isusingnew_iseleorbike));
        isusingnewTodaymi = ((TextView) findViewById(R.id.isusingnew_todaymi));
        isusingnewRemainingMileage = ((TextView) findViewById(R.id.isusingnew_RemainingMileage));
        isusingnewCurrentvoltage = ((TextView) findViewById(R.id.isusingnew_Currentvoltage));
        isusingnewElectricitytoday = ((TextView) findViewById(R.id.isusingnew_Electricitytoday));
        isusingnewPlateormodeltext = ((TextView) findViewById(R.id.isusingnew_plateormodeltext));
        isusingnewPlateormodel = ((TextView) findViewById(R.id.isusingnew_plateormodel));
        isusingnewOwnstore = ((TextView) findViewById(R.id.isusingnew_Ownstore));
        isuingnewRenewal = ((Button) findViewById(R.id.isuingnew_Renewal));
        isuingnewRepair = ((Button) findViewById(R.id.isuingnew_Repair));
        isuingnewReturnbike = ((Button) findViewById(R.id.isuingnew_returnbike));
        remaintime = ((TextView) findViewById(R.id.remaintime));
        unbindcar = ((Button) findViewById(R.id.unbindcar));
        isusingnewFindbikeorele.setOnClickListener(this);
        unbindcar.setOnClickListener(this);
        isusingnewLocation.setOnClickListener(this);
        isusingnewOpencushion.setOnClickListener(this);
        isusingnewLockbikeorele.setOnClickListener(this);
        isusingnewUnlockbikeorele.setOnClickListener(this);
        isuingnewRenewal.setOnClickListener(this);
        isuingnewRepair.setOnClickListener(this);
        isuingnewReturnbike.setOnClickListener(this);
    }

    /**
     * Sets up the title bar. The left button calls finish() directly, so unlike the back key it
     * does not open MainActivity1; the right button opens the drop-down menu. The title text is
     * set by each device-info response according to the type.
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.isusingnew_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setRightBtnImageRes(R.mipmap.openohter);
        titleView.setTitleText("------");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWin();
            }
        });
    }

    /**
     * Inflates the menu layout and wires its entries before showing it as a 400 by 300 popup,
     * offset 20 below the title's right button. mPopWindow keeps the instance so a menu click can
     * dismiss it.
     */
    private void showPopWin() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        handleListView(contentView);
        mPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(400, 300)
                .create()
                .showAsDropDown(titleView.rightBtn, 0, 20);
    }

    /**
     * One listener serves both menu entries and closes the popup before acting. Store navigation
     * needs the shop coordinates from a device-info response and passes the phone's own fix as
     * start point, which is 0,0 if no fix has arrived yet.
     */
    private void handleListView(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    mPopWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.Re_selectdevice:
                        showselectdeviceDialog();
                        break;
                    case R.id.Re_navitostore:
                        if (shopla != null && shopln != null) {
                            double la = Double.valueOf(shopla);
                            double ln = Double.valueOf(shopln);
                            startActivity(new Intent(IsUsingNewActivity.this, NaviActivity.class).putExtra("isusing", true).putExtra("la", la).putExtra("ln", ln).putExtra("startla", startla)
                                    .putExtra("startln", startln).putExtra("shopname", shopname));
                        } else {
                            Toast.makeText(IsUsingNewActivity.this, "当前没有门店位置", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // 导航到门店
        contentView.findViewById(R.id.Re_navitostore).setOnClickListener(listener);
        // 切换车辆
        contentView.findViewById(R.id.Re_selectdevice).setOnClickListener(listener);
    }

    /**
     * Posts an unbind for the device currently shown. code 1 only shows the message, and 1000
     * sends the user to log in again. Any other code clears the saved last_deviceid, so the next
     * start falls back to the first listed device, and closes the screen.
     */
    private void tounbindbike() {
        ViseHttp.POST("device/unBind")
                .tag("ff")
                .addParam("token", user_token)
                .addParam("deviceid", last_deviceid)
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("解绑车辆", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (code == 1000) { // token 过期，重新登陆
                                Toast.makeText(IsUsingNewActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                SpUtil.putString(IsUsingNewActivity.this, "token", null);
                                startActivity(new Intent(IsUsingNewActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                SpUtil.putString(IsUsingNewActivity.this, "last_deviceid", "");
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the device-choice dialog. initselectdeviceDialog must run before
     * initselectdeviceDialoglisten, because the latter attaches listeners to the button and list
     * fields that the former assigns from this dialog's view.
     */
    private void showselectdeviceDialog() {
        final Dialog selectdeviceDialog = new Dialog(context, R.style.DialogTheme);
        selectdeviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View selectdevice = LayoutInflater.from(context).inflate(R.layout.dialog_selectdevice, null);
        selectdeviceDialog.setContentView(selectdevice);
        selectdeviceDialog.show();
        initselectdeviceDialog(selectdevice);
        initselectdeviceDialoglisten(selectdeviceDialog);
    }

    /**
     * Tapping a row only records the choice and stops polling. OK then loads the chosen device,
     * replaces the polling chain with a new one and shows the loading dialog. Cancel only closes the
     * dialog, so a row already tapped stays saved in last_deviceid.
     */
    private void initselectdeviceDialoglisten(final Dialog selectdeviceDialog) {
        selectokutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                torequestdevice(last_deviceid);
                mHandler.removeCallbacks(runnable);
                getPolling();
                mloadingdialog.show();
                selectdeviceDialog.dismiss();
            }
        });
        selectcancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdeviceDialog.dismiss();
            }
        });
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 当ListView某项被选中时，指定该View为选中状态（绿勾）
                 */
                deviceSelectAdapter.setSeclection(position);
                deviceSelectAdapter.notifyDataSetChanged();
                last_deviceid = userDeviceBeans.get(position).getDeviceid();
                user_biztype = userDeviceBeans.get(position).getBiz_type();
                // Saved so that ToparseData picks this device on the next start as well.
                SpUtil.putString(IsUsingNewActivity.this, "last_deviceid", last_deviceid);
                // Stops the running poll chain while the dialog is open; the OK button starts a
                // replacement chain through getPolling.
                mHandler.removeCallbacks(runnable);
            }
        });
    }

    /**
     * Fills the list with userDeviceBeans and marks the row whose id equals the device currently
     * shown, so the dialog opens with that device selected.
     */
    private void initselectdeviceDialog(View selectdevice) {
        device_list = ((ListView) selectdevice.findViewById(R.id.isselectdailog_lv));
        selectokutton = ((Button) selectdevice.findViewById(R.id.selectok_button));
        selectcancelbutton = ((Button) selectdevice.findViewById(R.id.selectcancel_button));
        deviceSelectAdapter = new DeviceSelectAdapter(this.context, userDeviceBeans);
        device_list.setAdapter(deviceSelectAdapter);

        for (int i = 0; i < userDeviceBeans.size(); i++) {
            if (last_deviceid.equals(userDeviceBeans.get(i).getDeviceid())) {
                /**
                 * 当ListView某项被选中时，指定该View为选中状态（绿勾）
                 */
                deviceSelectAdapter.setSeclection(i);
                deviceSelectAdapter.notifyDataSetChanged();
            }
        }
    }


    private long clickTime = 0; //记录第一次点击的时间

    /**
     * Cancels all pending requests so no callback updates this finished screen, then stops polling
     * and releases the location client and the Bluetooth client. The disconnect is only issued when
     * the launch biz_type and the last isOnline point to the Bluetooth path.
     */
    @Override
    protected void onDestroy() {
        ViseHttp.cancelAll();
        mHandler.removeCallbacks(runnable);
        locationClient.onDestroy();
        if (apiClient != null) {
            if (isOnline == 0 && !"2".equals(biz_type))
                apiClient.disConnect();
            apiClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Back always opens MainActivity1 and closes this screen, instead of returning to whatever
     * opened it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(IsUsingNewActivity.this, MainActivity1.class));
        finish();
    }


    /**
     * The back key is consumed here and routed to onBackPressed; all other keys keep the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            Toast.makeText(IsUsingNewActivity.this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    /**
     * ClickUtils.isFastDoubleClick guards renewal, repair, return and unbind against repeated
     * taps. The four device controls instead vibrate for 200 ms and choose between Bluetooth and
     * handleDevice with the same three-part test.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) { // 电池和自行车状态信息管理
            case R.id.isuingnew_Renewal: //续费
                if (!ClickUtils.isFastDoubleClick()) {
                    // A device status of "3" blocks renewal with a toast; any other status opens
                    // the price page for this device in renewal mode.
                    if ("3".equals(device_status)) {
                        Toast.makeText(this, "您还车正等待待确认,不能续费了哦", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(IsUsingNewActivity.this, PricechargeNewActivty.class).putExtra("biz_type", user_biztype)
                                .putExtra("deviceid", device_id).putExtra("isforuse", true));
                    }
                }
                break;
            case R.id.isuingnew_Repair:
                if (!ClickUtils.isFastDoubleClick())
                    startActivity(new Intent(IsUsingNewActivity.this, FeedbackFaultActivity.class).putExtra("fromisusing", device_id));
                break;
            case R.id.isuingnew_returnbike:
                if (!ClickUtils.isFastDoubleClick()) {
                    // Type "1" first shows the rental-period dialog, which can still lead to
                    // renewal; other types are returned at once with is_deposit "0".
                    if (user_biztype.equals("1")) {
                        // 弹出租期与押金说明的Dialog
                        showtyjDialog();
                    } else {
                        ReturnBikeorele("0");
                    }
                }
                break;
            case R.id.isusingnew_findbikeorele: //寻车
                VibrateUtil.vibrate(this, 200);
                // The SDK callbacks post their toasts through runOnUiThread so they run on the
                // main thread, whichever thread the answer comes from. Response code 0 counts as
                // success.
                if (isOnline == 0 && !"2".equals(biz_type) && bluetoothAdapter.isEnabled()) {
                    apiClient.findCar(new BleCallback() {
                        @Override
                        public void onResponse(Response response) {
                            Log.e("寻车", response.toString());
                            if (response.code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "寻车成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "寻车失败请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });


                } else {
                    // Server path: handleDevice sends one of four command strings. searching is
                    // sent here for find, clampoff for lock, cushion for open seat and clampon for
                    // unlock.
                    handleDevice("searching");
                }
                break;
            case R.id.isusingnew_location: // 定位
                VibrateUtil.vibrate(this, 200);
                // The device's coordinates are reverse-geocoded asynchronously; the address
                // arrives in onRegeocodeSearched and is shown as a toast.
                if (TextUtils.isEmpty(str_la) || TextUtils.isEmpty(str_ln)) {
                    Toast.makeText(IsUsingNewActivity.this, "当前没有位置信息", Toast.LENGTH_SHORT).show();
                } else {
                    ln = Double.parseDouble(str_ln);
                    la = Double.parseDouble(str_la);
                    latLonPoint = new LatLonPoint(la, ln);
                    geocoderSearch = new GeocodeSearch(IsUsingNewActivity.this);
                    geocoderSearch.setOnGeocodeSearchListener(this);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 25, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    geocoderSearch.getFromLocationAsyn(query);

                }
                break;
            case R.id.isusingnew_lockbikeorele: //锁车
                VibrateUtil.vibrate(this, 200);
                if (isOnline == 0 && !"2".equals(biz_type) && bluetoothAdapter.isEnabled()) {
                    // setAcc(false) is used for locking and setAcc(true) for unlocking; the seat
                    // button uses setSaddle(true).
                    apiClient.setAcc(false, new BleCallback() {
                        @Override
                        public void onResponse(Response response) {
                            Log.e("锁车", response.toString());
                            if (response.code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "锁车成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "锁车失败请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                } else {
                    handleDevice("clampoff");
                }
                break;
            case R.id.isusingnew_opencushion: // 开座位
                VibrateUtil.vibrate(this, 200);
                if (isOnline == 0 && !"2".equals(biz_type) && bluetoothAdapter.isEnabled()) {
                    apiClient.setSaddle(true, new BleCallback() {
                        @Override
                        public void onResponse(Response response) {
                            Log.e("开坐垫", response.toString());
                            if (response.code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "开坐垫成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "开坐垫失败请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                } else {
                    handleDevice("cushion");
                }
                break;
            case R.id.isusingnew_unlockbikeorele:
                VibrateUtil.vibrate(this, 200);
                if (isOnline == 0 && !"2".equals(biz_type) && bluetoothAdapter.isEnabled()) {
                    apiClient.setAcc(true, new BleCallback() {
                        @Override
                        public void onResponse(Response response) {
                            Log.e("开锁", response.toString() + "--" + response.code);
                            if (response.code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "开锁成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IsUsingNewActivity.this, "开锁失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    handleDevice("clampon");
                }
                break;
            case R.id.navi_ridetostore:
                double la = Double.valueOf(shopla);
                double ln = Double.valueOf(shopln);
                startActivity(new Intent(IsUsingNewActivity.this, NaviActivity.class).putExtra("isusing", true).putExtra("la", la).putExtra("ln", ln).putExtra("startla", startla)
                        .putExtra("startln", startln).putExtra("shopname", shopname));
                break;
            case R.id.unbindcar: // 解绑车辆
                if (!ClickUtils.isFastDoubleClick())
                    tounbindbike();
                break;
        }
    }

    /**
     * Shows the rental-period dialog. As with device selection, inittyjDialog binds the view
     * fields before inittyjDialoglisten attaches listeners to them.
     */
    private void showtyjDialog() {
        tyjDialog = new Dialog(context, R.style.DialogTheme);
        tyjDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View tyj = LayoutInflater.from(context).inflate(R.layout.dialog_salebike, null);
        tyjDialog.setContentView(tyj);
        tyjDialog.show();
        inittyjDialog(tyj);
        inittyjDialoglisten();
    }

    private void inittyjDialog(View tyj) {
        closethisdialog = ((ImageView) tyj.findViewById(R.id.closethisdialog));
        showsaleText = ((TextView) tyj.findViewById(R.id.showsale_text));
        depositcancelButton = ((Button) tyj.findViewById(R.id.depositcancel_button));
        returndepositButton = ((Button) tyj.findViewById(R.id.returndeposit_button));
        // Rental length from starttime to endtime in whole days. For example, a span of 31,536,000 s
        // is 365 days and the first button reads 不退; a span under one day is 0 days.
        long taocanday = expiration_time - start_time;
        intday = (int) (taocanday / (60 * 60 * 24));
        showsaleText.setText("租期满一年之后，不退押金，该设备就属于您。您现在已租" + intday + "天");
        if (intday >= 365) {
            depositcancelButton.setText("不退");
        } else {
            depositcancelButton.setText("续租");
        }
    }

    /**
     * With 365 or more days the first button returns the device with is_deposit "1"; otherwise it
     * opens renewal. The second button always returns with is_deposit "0". Each button then
     * dismisses the dialog.
     */
    private void inittyjDialoglisten() {
        closethisdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tyjDialog.dismiss();
            }
        });
        depositcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intday >= 365) {
                    ReturnBikeorele("1");
                } else {
                    startActivity(new Intent(IsUsingNewActivity.this, PricechargeNewActivty.class).putExtra("biz_type", user_biztype)
                            .putExtra("deviceid", device_id).putExtra("isforuse", true));
                }
                tyjDialog.dismiss();
            }
        });
        returndepositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReturnBikeorele("0");
                tyjDialog.dismiss();
            }
        });
    }


    /**
     * Requests the return of the shown device with the launch biz_type. code 1 only shows the
     * message. Any other code cuts two characters from each end of msg (["ok"] becomes ok), shows
     * it, clears the saved last_deviceid as unbinding does, opens MainActivity1 and closes this
     * screen.
     */
    private void ReturnBikeorele(String is_deposit) {
        ViseHttp.GET("device/returnDevice")
                .addParam("token", user_token)
                .addParam("biz_type", biz_type)
                .addParam("deviceid", device_id)
                .addParam("is_deposit", is_deposit)
                .tag("1111")
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("11111", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            if (code == 1) {
                                String msg = new JSONObject(data).getString("msg");
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = new JSONObject(data).getString("msg");
                                String msg1 = msg.substring(2, msg.length() - 2);
                                Toast.makeText(IsUsingNewActivity.this, msg1, Toast.LENGTH_SHORT).show();
                                SpUtil.putString(IsUsingNewActivity.this, "last_deviceid", "");
                                startActivity(new Intent(IsUsingNewActivity.this, MainActivity1.class));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends one control command for device_id with user_biztype, showing the loading dialog unless
     * it is already shown. Both success branches just display the server's msg; a failure closes
     * the dialog and shows a network error.
     */
    private void handleDevice(String type) {
        if (!mloadingdialog.isShowing()) {
            mloadingdialog.show();
        }
        Log.e("设备操作", "------" + device_id + "------" + type + "------" + user_biztype);
        ViseHttp.GET("device/handleDevice")
                .addParam("token", user_token)
                .addParam("deviceid", device_id)
                .addParam("type", type)
                .addParam("biz_type", user_biztype)
                .tag("handleDevice")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if (mloadingdialog.isShowing())
                            mloadingdialog.dismiss();
                        Log.e("handleDevice", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(IsUsingNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (mloadingdialog.isShowing())
                            mloadingdialog.dismiss();
                        Toast.makeText(IsUsingNewActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Receives the fixes posted by onLocationChanged and stores their coordinates as the
     * navigation start point.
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
     * Only a fix with error code 0 is forwarded; failures are logged and leave startla and startln
     * unchanged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                Message message = mhandler.obtainMessage();
                message.what = LOCTIONOK;
                message.obj = aMapLocation;
                mhandler.sendMessage(message);
                locationaddress = aMapLocation.getAddress();
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onConnect(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDisConnect(BluetoothDevice bluetoothDevice) {
    }

    /**
     * The icon change is posted with runOnUiThread because it touches a view from a Bluetooth
     * callback.
     */
    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable haveble = getResources().getDrawable(R.mipmap.bluetooth_have);
                haveble.setBounds(0, 0, haveble.getMinimumWidth(), haveble.getMinimumHeight());
                bluetoothStatus.setCompoundDrawables(null, haveble, null, null);
            }
        });
    }

    @Override
    public void onReadRemoteRssi(int i) {
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {
    }

    @Override
    public void onBleAdapterStateChanged(int i) {

    }

    @Override
    public void onResult(ScanResult scanResult) {
    }


    /**
     * Shows the formatted address from the reverse-geocode request started by the location button;
     * a failed search (a result code i other than 1000) brings no result and shows nothing.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (i != 1000)
            return;
        String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        Log.e("formatAddress", "formatAddress:" + formatAddress);
        Log.e("formatAddress", "rCode:" + i);
        Toast.makeText(IsUsingNewActivity.this, formatAddress, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }
}
