/*
 * Shows a map for renting a takeout bike or battery, or for campus renting. It takes one
 * high-accuracy location fix, centres the map on it and places store markers that the server
 * returns for that position. Each fix arrives in onLocationChanged and is posted to mhandler,
 * which moves the camera, saves the position in point and then asks for nearby stores. Tapping a
 * marker posts a second message, which opens a store dialog built from the marker's Store object
 * and the saved point. On create, resume and restart it asks the server whether a device is in use
 * or reserved, then either shows a reservation bar with a countdown or records biz_type2 for the
 * title's right button. The scan button checks the user's verification status with the server
 * before opening the scanner.
 */
package com.sysalix.shengshi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.Point;
import com.sysalix.shengshi.bean.Store;
import com.sysalix.shengshi.map.NaviActivity;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.utils.assist.Network;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener in three roles: view clicks are wired in initView, marker clicks in
 * initMap and location fixes in initLocation.
 */
public class TakeOutActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener, AMapLocationListener{
    private String user_token;
    private TitleView titleView;
    private MapView mapView;
    private AMap mapControl;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private BitmapDescriptor bitmapDescriptor;
    private Bundle savedInstanceState;
    /**
     * Holds the latest fix as decimal strings. The store dialog and the navigation intent parse it
     * back to doubles, so a fix must have set it before a marker is tapped, which holds because
     * markers are only added after a fix.
     */
    private Point point;
    private Context context;
    private TextView toscan;
    private TextView text_storebike;
    private ImageButton refreshloaction;
    /**
     * Replaced as a whole by every successful GetNearStore answer.
     */
    private ArrayList<Store> stores = new ArrayList<>();
    /**
     * Set by onMarkerClick before SHOWSTOREINFO is posted. The store dialog and its three buttons
     * read the Store attached to this marker.
     */
    private Marker clickmark;
    private TextView storeaddress;
    private TextView storephone;
    private TextView storehowfar;
    private Dialog showStoredialog;
    private Dialog showIsUseDialog;
    private Button tonav;
    private Button orderselect;
    private ImageView closedialog;
    private TextView keyongbikeorele;
    /**
     * Starts true and only decides the campus branch after a fix: while true, the in-use dialog is
     * shown instead of GetNearBike.
     */
    private boolean isusing =true;
    private TextView isuse_time;
    private TextView isuse_fee;
    private TextView isuse_batter;
    private TextView bike_no;
    private  boolean isschool;
    private LinearLayout Lin_yuyue;
    private Button bu_cancel;
    private Button bu_arrvide;
    private TextView chepai;
    private TextView shengyutime;
    /**
     * Read once in onCreate from preferences and sent unchanged with every cancel request.
     */
    private String deviceid;
    private CountDownTimer countDownTimer;
    private  long expiration_time;//预约到期时间（秒）
    /**
     * Current time in whole seconds, the same unit as expiration_time, so the two can be
     * subtracted directly.
     */
    private long currenttime;
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private String user_device;
    private String user_car;
    /**
     * Derived from the in-use answer: "1" means only user_car is non-empty, "2" only user_device,
     * "3" both and "4" neither. It stays null until a non-reservation answer arrives.
     */
    private String biz_type2;
    /**
     * Taken from the "fromwhere" extra; "1" selects the rent-a-bike texts and "2" the
     * rent-a-battery texts, in the title, the store dialog and the server requests.
     */
    private String biz_type;
    private TextView chepai_text;
    private LocationManager locationManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout);
        // The saved token is sent with every request; code 1000 answers clear it and return to
        // login.
        user_token = SpUtil.getString(getApplicationContext(), "token");
        point = new Point();
        context = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Kept so initMap can pass it to mapView.onCreate after the views are bound.
        this.savedInstanceState = savedInstanceState;
        isschool = getIntent().getBooleanExtra("isschool",false);
        //判断是外卖租车还是租电
        biz_type =  getIntent().getStringExtra("fromwhere");

        deviceid =  SpUtil.getString(getApplicationContext(), "subscribeDeviceid");

        Log.e("从学校过来？",isschool+"");
        initTitle();
        initView();
        Log.e("gps是否开关",""+isOPen(this));
        // Only prompts the user; the map and the location request still start when GPS is off.
        if (!isOPen(this))
        {
           openGPSDialog();
        }
        // Must follow initView, because the answer writes to Lin_yuyue, chepai and the other bar
        // views bound there.
        isusingorsubscribeDevice(biz_type);
        // initMap has to run before initLocation, because the handler that receives the fix uses
        // mapControl.
        initMap();

        //定位
        initLocation();
    }

    private void isusingorsubscribeDevice(String biz_type){

        // Asks which device the user has in use or reserved for this biz type. The callback
        // updates either the reservation bar or biz_type2.
        ViseHttp.GET("device/beingUsedDevice")
                .addParam("token",user_token)
                .addParam("biz_type",biz_type)
                .tag("2")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("是否正在使用", data);


                        try{
                        //格式化json字符串
                        int code = new JSONObject(data).getInt("code");
                        String msg = new JSONObject(data).getString("msg");
                        if (code == 1) {
                        //返回提示信息
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else if (code == 1000) {
                        Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        // Clears the saved token before opening login and closing this screen, so
                        // the next start does not reuse it.
                        SpUtil.putString(TakeOutActivity.this, "token", null);
                        startActivity(new Intent(TakeOutActivity.this, LoginActivity.class));
                            finish();
                        } else {

                                // The data object carries subscribe, user_device and user_car; the
                                // first decides which branch runs.
                                JSONObject data1 = new JSONObject(data).getJSONObject("data");

                               // Compares the raw JSON text with "{}", so an empty subscribe
                               // object means no reservation, and any other content is read as
                               // one.
                               if(!data1.getString("subscribe").trim().equals("{}")){
                                 //预约字段不为{}显示预约
                                 JSONObject subscribe=  data1.getJSONObject("subscribe");
                                 String biz_type1 = subscribe.getString("biz_type");
                                    // The bar is shown only when the reservation belongs to this
                                    // screen's biz type. The labels and the countdown below are
                                    // filled either way.
                                    if(biz_type.equals(biz_type1)){
                                        Lin_yuyue.setVisibility(View.VISIBLE);
                                    }
                                 // Type "1" shows the device id and type "2" the battery type
                                 // name. Any other value leaves both labels unchanged.
                                 if(biz_type1.equals("1")){chepai_text.setText("车辆编号");
                                  chepai.setText(subscribe.getString("deviceid"));
                                  }
                                  else if(biz_type1.equals("2")){chepai_text.setText("电池型号");
                                  chepai.setText(subscribe.getString("type_name"));}

                                 expiration_time = subscribe.getLong("expiration_time");

                                  // Dropping the last three digits of the 13-digit millisecond
                                  // clock gives whole seconds, matching expiration_time.
                                  currenttime = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(0, 10));

                                  // Seconds left before the reservation expires. For example, an
                                  // expiration 600 seconds ahead gives s = 600, which becomes a
                                  // ten-minute countdown.
                                  long s = expiration_time-currenttime;
                                  Log.e("时间差是",currenttime+"-----"+expiration_time+"间隔"+s);
                                 // The length is in milliseconds: for example s = 900 gives 900000
                                 // ms, ticking once a second. It replaces the countdown of an
                                 // earlier answer.
                                 if (countDownTimer != null) {
                                     countDownTimer.cancel();
                                 }
                                 countDownTimer = new CountDownTimer(s*1000, 1000) {

                                     @Override
                                     public void onTick(long l) {

                                         // days and hours are never assigned in this class and
                                         // stay 0, so minutes takes the whole remainder. For l =
                                         // 125000, minutes = 2 and seconds = 5.
                                         minutes = (l - days *24*60*60*1000 - hours *60*60*1000) / (60 * 1000);
                                         seconds = (l - days *24*60*60*1000 - hours *60*60*1000 - minutes *60*1000) / 1000;
                                         // Pads single-digit seconds, so 2 minutes 5 seconds shows
                                         // as 2:05 rather than 2:5.
                                         if(seconds<10){
                                         shengyutime.setText(minutes+":0"+seconds+"");}
                                         else {
                                             shengyutime.setText(minutes+":"+seconds+"");
                                         }

                                     }

                                     @Override
                                     public void onFinish() {
                                         // Shown when the countdown runs out on its own.
                                         // Cancelling the timer skips this.
                                         Toast.makeText(context, "预约时间已过,请尽快取车", Toast.LENGTH_LONG).show();
                                         Lin_yuyue.setVisibility(View.GONE);
                                     }
                                 }.start();



                            }
                            else {
                                   // No reservation: the bar is hidden and biz_type2 is worked out
                                   // from the two in-use lists, which are compared as raw "[]"
                                   // text.
                                   Lin_yuyue.setVisibility(View.GONE);
                                   user_device =data1.getString("user_device");
                                   user_car = data1.getString("user_car");
                                   Log.e("是否正在使用biztype","----");
                               // For example, user_car non-empty with user_device "[]" gives "1".
                               // Both empty gives "4", which the title button treats as nothing in
                               // use.
                               if(user_device.equals("[]")&&!user_car.equals("[]")){biz_type2="1";}
                               else if(user_car.equals("[]")&&!user_device.equals("[]")){biz_type2="2";}
                               else if(!user_car.equals("[]")&&!user_device.equals("[]")){biz_type2="3";}
                               else if(user_car.equals("[]")&&user_device.equals("[]")){biz_type2="4";}
                               }

                         }


                        }catch (Exception e){
                         // Any missing field or malformed JSON ends up here. Views and biz_type2
                         // keep whatever the steps before the failure set.
                         e.printStackTrace();
                         }



                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                       // A failed request leaves the bar and biz_type2 unchanged and only shows a
                       // network error toast.
                       Log.e("失败",errMsg);
                        Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();

                    }
                });
    }



    @Override
    protected void onStart() {
        // 注册GPS开关监听
        getContentResolver().registerContentObserver(
                Settings.Secure
                        .getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, mGpsMonitor);
        super.onStart();
    }


      /**
       * Watches the allowed-location-providers setting. It is registered on the Uri from
       * Settings.Secure and notified when that setting changes.
       */
      private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
          super.onChange(selfChange);
          // Acts only when the GPS provider is now off and selfChange is true. Other changes are
          // ignored.
          if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

              if(selfChange){
              // Destroys the running client before initLocation replaces the field.
              if (locationClient.isStarted()) {

                  locationClient.onDestroy();

              }

                  // Starts a new single fix through initLocation, which also replaces
                  // locationClient.
                  initLocation();
              }

          }
        }
      };


    /**
     * Creates a new single-shot, high-accuracy client on every call, after destroying the previous
     * one with its listener. onResume and the refresh button each call this.
     */
    private void initLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(context);

        locationOption = new AMapLocationClientOption();

        // Fixes are delivered to this activity's onLocationChanged.
        locationClient.setLocationListener(TakeOutActivity.this);

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per client. A new fix needs initLocation again, which is why onResume and the
        // refresh button both call it.
        locationOption.setOnceLocation(true);

        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
    }

    private void initMap() {

        // The MapView must receive onCreate before getMap is used. onPause, onResume, onDestroy
        // and onSaveInstanceState are forwarded to it the same way.
        mapView.onCreate(savedInstanceState);
        mapControl = mapView.getMap();

        //可以看到实时路况
        mapControl.setTrafficEnabled(true);
        // Marker taps go to onMarkerClick, which drives the store dialog.
        mapControl.setOnMarkerClickListener(this);
        mapControl.showBuildings(false);


        UiSettings uiSettings = mapControl.getUiSettings();
        // Zoom buttons are hidden; the refresh button re-locates instead.
        uiSettings.setZoomControlsEnabled(false);

        mapControl.setMyLocationEnabled(true);// 设置为 true 表示启动显示定位蓝点，显示定位按钮 如果为 false 表示隐藏定位蓝点并不可触发定位，隐藏定位按钮
        //设置显示定位层和默认定位图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        // Replaces the default location dot with the app's own icon. The style is applied to the
        // map together with the location type set above.
        bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.loca_ico);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        mapControl.setMyLocationStyle(myLocationStyle);

        mapControl.setMyLocationStyle(myLocationStyle);


        mapControl.setMyLocationEnabled(true);
        mapControl.getCameraPosition();

    }




    /**
     * The title text depends on isschool and biz_type. The right-hand text is set only for
     * non-campus types "1" and "2", so campus and other types get no right label.
     */
    private void initTitle() {

        titleView = (TitleView) findViewById(R.id.takeoutmap_title);

        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        if(!isschool){
            if("1".equals(biz_type)){
                titleView.setTitleText("外卖租车");

                titleView.setRightText("已租车辆");
                }else
                    if("2".equals(biz_type)){ titleView.setTitleText("外卖租电");

                        titleView.setRightText("已租电池");}

        }else {titleView.setTitleText("校园租车");}
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, then checks the network before deciding from
                // biz_type2.
                if (!ClickUtils.isFastDoubleClick()) {
                    if (!Network.isAvailable(TakeOutActivity.this)) {
                        Toast.makeText(TakeOutActivity.this, "无网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        //判断是否有正在使用的状态
                        if( !biz_type.equals(biz_type2)&&!"3".equals(biz_type2))
                        {if(biz_type.equals("1")){  Toast.makeText(TakeOutActivity.this, "无使用中车辆", Toast.LENGTH_SHORT).show();}
                          else   {             Toast.makeText(TakeOutActivity.this, "无使用中电池", Toast.LENGTH_SHORT).show();
                        }
                       }
                        else{            startActivity(new Intent(TakeOutActivity.this, IsUsingNewActivity.class).putExtra("biz_type",biz_type));}

                    }
                }

            }
        });


    }

    /**
     * Binds the views that the click handler and the in-use callback use; it must run before
     * either can fire.
     */
    private void initView() {
        mapView = (MapView) findViewById(R.id.takeoutmap);
        toscan = (TextView) findViewById(R.id.scan_takeout);

        chepai_text =(TextView) findViewById(R.id.chepai_text);
        refreshloaction = (ImageButton) findViewById(R.id.locationfresh_takeout);
        bu_cancel = (Button) findViewById(R.id.bu_cancel);
        bu_arrvide = (Button) findViewById(R.id.bu_arrived);
        Lin_yuyue = (LinearLayout) findViewById(R.id.Lin_yuyue);
        chepai=(TextView) findViewById(R.id.chepai);
       shengyutime =(TextView) findViewById(R.id.time);


        refreshloaction.setOnClickListener(this);
        toscan.setOnClickListener(this);
        bu_cancel.setOnClickListener(this);
        bu_arrvide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    // Handles the refresh, scan, cancel-reservation and arrived buttons.
    switch (v.getId()){
        case R.id.locationfresh_takeout:
        initLocation();
        break;
        case R.id.scan_takeout:
        // Double-tap guard, so one tap sends at most one status check.
        if (!ClickUtils.isFastDoubleClick()) {

         //判断是否实名认证或租押金过
         ViseHttp.GET("device/checkUserStatus")
                .addParam("token",user_token)
                .addParam("biz_type", biz_type)
                .tag("3")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("扫码前查看用户实名及押金缴纳问题", data);
                        try{
                        //格式化json字符串
                        int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                        // Code 0 opens the scanner with this screen's biz type, 1 shows the server
                        // message, 2001 asks for verification, and 2002 and 2003 report a pending
                        // or rejected verification. Any other code does nothing.
                        switch (code){
                        case 0: startActivity(new Intent(context,CaptureActivity.class).putExtra("scanfrom",biz_type));
                        break;
                        case 1: Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        break;
                        case  2001:opentoCertificationNewActivity();
                        break;
                        case  2002:Toast.makeText(context, "实名认证中,请等待实名认证完成", Toast.LENGTH_SHORT).show();
                        break;
                        case  2003:Toast.makeText(context, "实名认证未通过，请重新填写实名认证信息", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;



                        }
                        }catch (Exception e){
                        e.printStackTrace();
                        }



                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                        Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();

                    }
                });


        }

        break;
        // Cancels the reservation for the device id read from preferences in onCreate, not the one
        // shown in the bar.
        case R.id.bu_cancel: ViseHttp.GET("device/cancelSubscribeDevice")
                .addParam("token",user_token)
                .addParam("deviceid", deviceid)
                .tag("4")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        Log.e("取消预约",data);
                        try{
                        //格式化json字符串
                        int code = new JSONObject(data).getInt("code");
                        String msg = new JSONObject(data).getString("msg");
                        //返回提示信息
                        Toast.makeText(TakeOutActivity.this,msg,Toast.LENGTH_SHORT).show();

                        // The reservation bar and its countdown end only when the server confirms the
                        // cancel. The server message is shown in every case.
                        if (code == 0) {
                            Lin_yuyue.setVisibility(View.GONE);
                            countDownTimer.cancel();}
                            }catch (Exception e){
                            e.printStackTrace();
                            }

                    }

                    // A failed cancel leaves the bar and the countdown running, with no message.
                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
            break;
            // Only hides the bar. The countdown keeps running, and its onFinish still shows its
            // toast and hides the bar again.
            case R.id.bu_arrived:Lin_yuyue.setVisibility(View.GONE);
            break;
            default:break;

        }


    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location or a non-zero error code is only logged, so the camera and the stores
        // stay as they were.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // Hands the fix to mhandler, so camera moves and requests run on the handler's
                // looper.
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
     * Message codes for mhandler: a usable fix, or a tapped store marker.
     */
    public static final int LOCTIONOK =1;
    public static final int SHOWSTOREINFO =2;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * looper of that thread.
     */
    Handler mhandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case LOCTIONOK:

                    AMapLocation aMapLocation = (AMapLocation) msg.obj;



                       Log.e("----", aMapLocation.getAdCode() +"");

                    // Stores the fix's district code under "ad_code" in preferences each time a
                    // fix arrives.
                    SpUtil.putString(getApplicationContext(), "ad_code",aMapLocation.getAdCode());

                    // Centres on the fix at zoom 16 with a 30-degree tilt and north up.
                    CameraPosition cameraPosition = new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation
                            .getLongitude()), 16f, 30, 0);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                    mapControl.moveCamera(cameraUpdate);
                    // Saved as strings before any branch below, because both the store search and
                    // later marker dialogs read point.
                    point.setLat(aMapLocation.getLatitude()+"");
                    point.setLng(aMapLocation.getLongitude()+"");




                    // Campus mode shows the in-use dialog while isusing is true and otherwise
                    // calls GetNearBike. Every other mode searches for stores around the fix.
                    if(isschool){
                        if(isusing){
                         showIsUseDialog();
                        }
                        else {
                            GetNearBike(point);
                        }

                    }
                    else{
                        GetNearStore(point);}





                    break;
                case SHOWSTOREINFO:
                    //有门店信息时显示门店信息
                    if(clickmark.getObject()!=null&&!(null+"").equals(((Store)clickmark.getObject()).getCompany())){
                    showStoreDialog();}
                    break;
                default:break;

            }

        }
    };


    /**
     * Stores the marker and defers the dialog to mhandler. Returning true consumes the tap, so the
     * map's default marker behaviour does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        Log.e("marker is",marker.toString());
        clickmark = marker;
        Log.e("marker is",marker.getObject()+"");

        // Sent after clickmark is set, so the handler always reads the marker just tapped.
        mhandler.sendEmptyMessage(SHOWSTOREINFO);

        return true;
    }



    @Override
    protected void onStop() {
        // 注销GPS开关监听，onStart再注册
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the map view pauses together with the activity.
        mapView.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();
       // Each return to the screen refreshes the in-use or reserved state and takes a new fix,
       // which re-runs the store search.
       isusingorsubscribeDevice(biz_type);
        initLocation();

           mapView.onResume();


    }

    @Override
    protected void onDestroy() {
        // Destroys the map and the current location client, and cancels the reservation countdown
        // and outstanding requests, so callbacks do not reach a destroyed activity.
        super.onDestroy();
        mapView.onDestroy();
        //停止定位，取消注册事件
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ViseHttp.cancelAll();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view restore its own state through the bundle later passed to onCreate.
        mapView.onSaveInstanceState(outState);
    }

    //在租界面时，显示正在使用
    private void showIsUseDialog() {
        // A new dialog is created and shown on each call, then its views are bound.
        showIsUseDialog =new Dialog(context,R.style.DialogTheme);
        showIsUseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View IsUse =LayoutInflater.from(context).inflate(R.layout.dialog_isuse,null);
        showIsUseDialog.setContentView(IsUse);
        showIsUseDialog.show();
        initshowIsUsDialog(IsUse);
        initshowIsUsDialoglisten();


    }

    private void initshowIsUsDialog(View isUse) {
        isuse_batter=(TextView) isUse.findViewById(R.id.remain_battery);
        isuse_batter = (TextView) isUse.findViewById(R.id.ride_time);
        isuse_batter = (TextView) isUse.findViewById(R.id.ride_fee);
        bike_no =(TextView)isUse.findViewById(R.id.bike_number);


    }
    private void initshowIsUsDialoglisten() {

    }

    //点到门店后显示门店信息
    private void showStoreDialog() {
        // A new dialog is built on every marker tap, then filled from clickmark and point.
        showStoredialog =new Dialog(context,R.style.DialogTheme);
        showStoredialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View storeinfo =LayoutInflater.from(context).inflate(R.layout.dialog_showstore,null);
        showStoredialog.setContentView(storeinfo);
        showStoredialog.show();
        initshowStoreDialog(storeinfo);
        initshowStoreDialoglisten();
    }

    private void initshowStoreDialog(View storeinfo) {
        tonav =(Button)storeinfo.findViewById(R.id.button_beginnavi);
        orderselect =(Button)storeinfo.findViewById(R.id.button_getbikeinfo);
        closedialog = (ImageView)storeinfo.findViewById(R.id.close_dialog);

        storeaddress = (TextView)storeinfo.findViewById(R.id.text_storeaddress);
        storephone =(TextView)storeinfo.findViewById(R.id.text_storephone);
        keyongbikeorele = (TextView) storeinfo.findViewById(R.id.keyongche);
        storehowfar =(TextView) storeinfo.findViewById(R.id.text_storehowfar);
        text_storebike= (TextView) storeinfo.findViewById(R.id.text_storebike);
        // Type "1" gets vehicle labels; any other value gets battery labels.
        if(biz_type.equals("1")){

        orderselect.setText("车辆详情");
            keyongbikeorele.setText("可用车辆:");}
        else{orderselect.setText("电池详情");
            keyongbikeorele.setText("可用电池:");
        }
        // The store's lat and lng must be numeric strings; parseDouble throws on anything else.
        double la = Double.parseDouble(((Store) clickmark.getObject()).getLat());
        double ln= Double.parseDouble(((Store) clickmark.getObject()).getLng());

        LatLng latLng2=new LatLng(la,ln);
        LatLng latLng =new LatLng(Double.parseDouble(point.getLat()), Double.parseDouble(point.getLng()));
        Log.e("经纬度",latLng+"-----"+latLng2);
        // Keeps only the whole metres of the straight-line distance. For example, 123.45 becomes
        // "123米".
        String distance = String.valueOf(AMapUtils.calculateLineDistance(latLng, latLng2)).split("\\.")[0]+"米";

        storeaddress.setText(((Store) clickmark.getObject()).getCompany());
        storephone.setText(((Store) clickmark.getObject()).getTel());
        storehowfar.setText(distance);
        // Shows the store's usable-device value as given, with no formatting.
        text_storebike.setText(((Store) clickmark.getObject()).getDevice_usable());

    }

    private void initshowStoreDialoglisten() {
        // Passes the store name and both endpoints as doubles to the navigation screen, then
        // closes the dialog.
        tonav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("-====---",point.getLat()+"----"+point.getLng()+"----"+((Store) clickmark.getObject()).getLat()+"----"+((Store) clickmark.getObject()).getLng());

                Intent intent =new Intent();
                intent.putExtra("store",((Store) clickmark.getObject()).getCompany());
                intent.putExtra("fromla",Double.parseDouble(point.getLat()));
                intent.putExtra("fromlo",Double.parseDouble(point.getLng()));
                intent.putExtra("tola",Double.parseDouble(((Store) clickmark.getObject()).getLat()));
                intent.putExtra("tolo",Double.parseDouble(((Store) clickmark.getObject()).getLng()));
                intent.setClass(context,NaviActivity.class);
                startActivity(intent);
                showStoredialog.dismiss();
            }
        });

        orderselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


               // Opens the device list for the tapped store's id and this screen's biz type.
               startActivity(new Intent(context,BikeInfoActivity.class)
               .putExtra("id",((Store) clickmark.getObject()).getId()).putExtra("biz_type",biz_type));
                showStoredialog.dismiss();

            }
        });

        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoredialog.dismiss();
            }
        });
    }

    private void GetNearBike(Point point) {

    }

    private void GetNearStore(Point point) {



        // The search sends the token, the fix from point and the biz type.
        Map<String, String> params = new HashMap<>();
        params.put("token", user_token);
        params.put("lng", point.getLng());
        params.put("lat", point.getLat());
        params.put("biz_type",biz_type);


        Log.e("获取门店访问参数1111", "lng=" + point.getLng() + ", lat=" + point.getLat() + ", biz_type=" + biz_type);


        // Asks the server for stores near the fix.
        ViseHttp.GET("device/getShopFromGps")
                .addParams(params)
                .tag("1")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                       Log.e("获取到门店",data);


                        try{
                            //格式化json字符串
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Code 1 shows the server message, 1000 logs out, and any other code
                            // is read as the store list.
                            if (code == 1) {
                                //返回提示信息
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                            } else if (code == 1000) {
                                Toast.makeText(context, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                SpUtil.putString(getApplicationContext(), "token", null);
                                startActivity(new Intent(context, LoginActivity.class));

                                finish();

                            } else {
                                //返回门店列表信息 解析数据
                              String store = new JSONObject(data).getString("data");
                                stores = new Gson().fromJson(store, new TypeToken<ArrayList<Store>>() {
                                }.getType());

                                Log.e("sssss", stores.toString());
                                // Adds one marker per store and attaches the Store, which
                                // onMarkerClick and the dialog read back. Every successful answer
                                // adds its markers again.
                                for (Store stores : stores ){

                                    LatLng latLng = new LatLng(Double.parseDouble(stores.getLat()), Double.parseDouble(stores.getLng()));

                                    final Marker marker;



                                    MarkerOptions markerOption = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.store))
                                            .position(latLng)
                                            .draggable(true);

                                    marker =  mapControl.addMarker(markerOption);

                                    marker.setObject(stores);


                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }



                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed search is only logged; the user sees no message.
                        Log.e(errCode+"访问失败", errMsg);



                    }
                });

    }
    //返回两个毫秒时间戳之间的时间差文本
    public static String getDistanceTime(long time1, long time2) {
        // Splits the absolute gap into days, hours, minutes and seconds. For example, 90061000 ms
        // gives "1天1小时1分钟1秒".
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long diff;

        // Argument order does not matter; only the size of the gap is used.
        if (time1 < time2) {
            diff = time2 - time1;
        } else {
            diff = time1 - time2;
        }
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        // Leading zero units are dropped. For example, 61000 ms gives "1分钟1秒", and a zero gap
        // gives "0秒".
        if (day != 0) return day + "天" + hour + "小时" + min + "分钟" + sec + "秒";
        if (hour != 0) return hour + "小时" + min + "分钟" + sec + "秒";
        if (min != 0) return min + "分钟" + sec + "秒";
        if (sec != 0) return sec + "秒";
        return "0秒";
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the in-use or reserved state when the user comes back from another screen.
        isusingorsubscribeDevice(biz_type);


    }
    //判断GPS是否开启
    public boolean isOPen(Context context) {
        // The result is the GPS provider's state alone.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsProvider;
    }

    //GPS未打开弹出对话框
    private void openGPSDialog() {
        // "去打开" opens the system location settings. When the user returns, onResume takes a new
        // fix.
        new AlertDialog.Builder(this).setTitle("请打开GPS连接")
                .setMessage("为了提高定位的准确度，更好的为您服务，请打开GPS")
                .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,0);
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
    private void opentoCertificationNewActivity(){
        // Not cancelable, so the user must pick either verification or cancel.
        new AlertDialog.Builder(this).setTitle("请先实名认证")
                .setMessage("您尚未实名认证，无法用车")
                .setCancelable(false)
                .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(context, CertificationNewActivity.class));
                        dialogInterface.dismiss();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }


    /**
     * Checks Bluetooth support and state. If it is off, it offers to turn it on and reports the
     * outcome in a toast.
     */
    public void ChikcBlue(){


    //获取蓝牙适配器
     BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();

   //验证是否支持蓝牙
    if(blueadapter !=null){
    //验证蓝牙是否经打开
    if( blueadapter.isEnabled()){
    Toast tst =Toast.makeText(this,"蓝牙已经打开",Toast.LENGTH_SHORT);
    tst.show();
    }else{

    // "确定" asks the adapter to turn on through turnOnBluetooth and toasts success or failure.
    new AlertDialog.Builder(this).setTitle("为了车辆开锁更快，请打开蓝牙").setIcon(
    android.R.drawable.ic_dialog_info).setPositiveButton("确定",
    new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    //判断是否成功打开蓝牙
    if(turnOnBluetooth()){
    Toast tst =Toast.makeText(TakeOutActivity.this,"打开蓝牙成功",Toast.LENGTH_SHORT);
    tst.show();
    }else{
    Toast tst =Toast.makeText(TakeOutActivity.this,"打开蓝牙失败！！",Toast.LENGTH_SHORT);
    tst.show();

    }


    }
    }).show();
    }
    }else{

    Toast tst =Toast.makeText(this,"该设备不支持蓝牙或没有蓝牙模块",Toast.LENGTH_SHORT);
    tst.show();}
    }
    /**
     *
     * 打开蓝牙
     */
    public static boolean turnOnBluetooth() {
        // Returns false when the device has no adapter. Otherwise it returns what enable()
        // returns, which reports whether turning on has started.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        } else {
            return false;
        }
    }

}
