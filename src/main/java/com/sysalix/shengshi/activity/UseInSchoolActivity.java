/*
 * Shows a map for renting vehicles or batteries, with a reservation banner, store markers or an
 * in-use dialog depending on the extras. On create, resume and restart it asks the server what the
 * user has reserved or in use. That answer drives a countdown banner and sets the biz_type2 code
 * that the title's right button checks. Each single location fix reaches mhandler, which stores
 * the point, moves the camera and, outside school mode, requests nearby stores that become markers
 * carrying their Store objects. A marker tap records clickmark and posts to mhandler, which opens
 * a store dialog with distance, navigation and details; the map view's lifecycle follows the
 * activity's, and on destroy the timer and pending requests are cancelled.
 */
package com.sysalix.shengshi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 校园外卖，外卖租，校园租
 * */
public class UseInSchoolActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnMarkerClickListener, AMapLocationListener{

    /**
     * Replaced by each store response. The same Store objects are attached to the map markers, so
     * a marker tap reads its store from the marker, not from this list.
     */
    private ArrayList<Store> stores=new ArrayList<>();
    /**
     * Message codes for mhandler: LOCTIONOK carries an AMapLocation in obj, while SHOWSTOREINFO
     * carries nothing and relies on clickmark having been set before it is posted.
     */
    public static final int LOCTIONOK=1;
    public static final int SHOWSTOREINFO=2;
    private TitleView titleView;
    private AMap mapControl;
    private ImageButton refreshloaction;
    private BitmapDescriptor bitmapDescriptor;
    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private Context context;
    private LocationManager locationManager;
    private TextView storeaddress;
    private TextView storephone;
    private TextView keyongbikeorele;
    private TextView storehowfar;
    private TextView text_storebike;
    private TextView bike_no,isuse_batter,isuse_time,isuse_fee;


    private Button tonav,orderselect;
    private MapView mapView;
    private Bundle savedInstanceState;
    /**
     * Latest location fix, kept as latitude and longitude strings. The store request sends them as
     * they are, and the store dialog and navigation parse them back to doubles.
     */
    private Point point;
    /**
     * biz_type comes from the "fromwhere" extra and selects titles, labels and request parameters.
     * In the dialogs and toasts "1" means vehicles and any other value means batteries.
     */
    private String biz_type,user_token,deviceid;
    private Dialog showStoredialog,showIsUseDialog;
    /**
     * Last tapped marker. onMarkerClick sets it before posting SHOWSTOREINFO, and the store
     * dialog's buttons read it again when they are pressed.
     */
    private Marker clickmark;
    private ImageView closedialog;
    /**
     * Starts as true, and while it is true a school-mode location fix opens the in-use dialog
     * instead of calling GetNearBike.
     */
    private boolean isusing=true;//是否正在租车或骑行
    /**
     * expiration_time and currenttime are both in whole seconds; minutes and seconds are rewritten
     * on every countdown tick.
     */
    private long expiration_time,currenttime,days,hours,minutes,seconds;
    private TextView chepai_text;
    private CountDownTimer countDownTimer;
    private LinearLayout Lin_yuyue;
    private TextView chepai,shengyutime;
    private TextView toscan;
    private Button bu_cancel;
    private Button bu_arrvide;
    /**
     * user_car and user_device hold the raw JSON text of the status reply, and biz_type2 is
     * derived from whether each is the empty array "[]".
     */
    private String user_car,user_device,biz_type2;
    /**
     * Chooses between the school title plus in-use dialog path and the store-map path.
     */
    private boolean isschool;//是否是从校园过来的

    /**
     * Order matters here. The token and extras are read before the status request uses them,
     * initView binds the views before any callback writes to them, and initMap sets mapControl
     * before a fix moves the camera. onResume follows onCreate, so the status request and the
     * location fix also run again straight afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout);
        user_token=SpUtil.getString(getApplicationContext(),"token");
        point=new Point();
        context=this;
        this.savedInstanceState=savedInstanceState;
        isschool=getIntent().getBooleanExtra("isschool",false);
        biz_type=getIntent().getStringExtra("fromwhere");
        deviceid=SpUtil.getString(getApplicationContext(),"subscribeDeviceid");
        Log.e("从学校过来？",isschool+"");
        initTitle();
        initView();
        Log.e("gps是否开关",""+(isOPen(this)));
        // Only the GPS provider is checked. If it is off, the user is offered the system location
        // settings, and loading continues either way.
        if(!isOPen(this)){
            openGPSDialog();
        }
        isusingorsubscribeDevice(biz_type);
        initMap();
        initLocation();
    }

    /**
     * Asks the server what the user has reserved or in use for biz_type, then updates the
     * reservation banner or biz_type2. Code 1 shows the server message, and code 1000 clears the
     * stored token and opens login. Any other code is read as data, and a parse failure is only
     * printed.
     */
    private void isusingorsubscribeDevice(String biz_type) {//查看是否正在使用或预约
        ViseHttp.GET("device/beingUsedDevice")
                .addParam("token",user_token)
                .addParam("biz_type",biz_type)
                .tag("2")
                .request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("是否正在使用",data);
                try {
                    int code=new JSONObject(data).getInt("code");
                    String msg=new JSONObject(data).getString("msg");
                    if(code==1){
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    }else if(code==1000){
                        Toast.makeText(context,"登录已过期，请重新登录！",Toast.LENGTH_SHORT).show();
                        SpUtil.putString(UseInSchoolActivity.this,"token",null);
                        startActivity(new Intent(UseInSchoolActivity.this,LoginActivity.class));
                        finish();
                    }else {
                        JSONObject data1=new JSONObject(data).getJSONObject("data");
                        // An empty subscribe object, whose text is "{}", means there is no
                        // reservation; otherwise the banner fields are filled from it.
                        if(!data1.getString("subscribe").trim().equals("{}")){
                            JSONObject subscribe=data1.getJSONObject("subscribe");
                            String biz_type1=subscribe.getString("biz_type");
                            // The banner is made visible only when the reservation's type matches
                            // this screen, but its labels and countdown are set up for either
                            // type.
                            if (UseInSchoolActivity.this.biz_type.equals(biz_type1)) {
                                Lin_yuyue.setVisibility(View.VISIBLE);
                            }
                            if(biz_type1.equals("1")){
                                chepai_text.setText("车辆编号");
                                chepai.setText(subscribe.getString("deviceid"));
                            }else if(biz_type1.equals("2")){
                                chepai_text.setText("电池型号");
                                chepai.setText(subscribe.getString("type_name"));
                            }
                            expiration_time=subscribe.getLong("expiration_time");
                            // Dropping the last three digits of the 13-digit millisecond clock
                            // gives whole seconds, the same unit as expiration_time. l is then the
                            // seconds left: an expiry 125 seconds ahead gives l = 125.
                            currenttime= Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(0,10));
                            long l=expiration_time-currenttime;
                            Log.e("时间差是",currenttime+"-----"+expiration_time+"间隔"+l);
                            // The countdown takes milliseconds, so the seconds are multiplied by
                            // 1000. It ticks once per second. For example, 300 seconds left gives
                            // a 300000 ms timer. It replaces the countdown of an earlier answer.
                            if(countDownTimer!=null){
                                countDownTimer.cancel();
                            }
                            countDownTimer=new CountDownTimer(l*1000,1000) {
                                @Override
                                public void onTick(long l) {
                                    // days and hours are not assigned in this class, so they stay
                                    // 0 and the remaining milliseconds split into whole minutes
                                    // and leftover seconds. For 125000 ms, minutes is 2 and
                                    // seconds is 5, shown as "2:05" because of the zero padding
                                    // below 10.
                                    minutes=(l-days*(1000*60*60*24)-hours*(1000*60*60))/(1000*60);
                                    seconds=(l-days*(1000*60*60*24)-hours*(1000*60*60)-minutes*(1000*60))/1000;
                                    if(seconds<10){
                                        shengyutime.setText(minutes+":0"+seconds);
                                    }else {
                                        shengyutime.setText(minutes+":"+seconds);
                                    }

                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown runs out, the banner is hidden and the
                                    // user is told to collect the vehicle.
                                    Toast.makeText(context,"预约时间已过,请尽快取车",Toast.LENGTH_LONG).show();
                                    Lin_yuyue.setVisibility(View.GONE);
                                }
                            }.start();
                        }else {
                            // Without a reservation, the banner is hidden and what is in use is
                            // classified instead: "1" when only user_car is non-empty, "2" when
                            // only user_device is, "3" when both are, "4" when neither is. For
                            // example, a non-empty user_car with user_device "[]" gives "1".
                            Lin_yuyue.setVisibility(View.GONE);
                            user_device=data1.getString("user_device");
                            user_car=data1.getString("user_car");
                            Log.e("是否正在使用biztype", "----");
                            if(user_device.equals("[]")&&!user_car.equals("[]")){
                                biz_type2="1";
                            }else if(user_car.equals("[]")&&!user_device.equals("[]")){
                                biz_type2="2";
                            }else if(!user_car.equals("[]")&&!user_device.equals("[]")){
                                biz_type2="3";
                            }else if(user_car.equals("[]")&&user_device.equals("[]")){
                                biz_type2="4";
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any JSON error, such as a missing key, stops the remaining steps, and only a
                    // stack trace records it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // On a network failure biz_type2 keeps its previous value, so the title's right
                // button behaves as it did before.
                Log.e("失败", errMsg);
                Toast.makeText(context,"网络错误",Toast.LENGTH_LONG).show();
            }
        });
    }

    protected  void onStart(){
        super.onStart();

    }
    /**
     * A new single-shot, high-accuracy location client is built on every call, after the previous
     * one is destroyed. The refresh button and onResume both call this, and each fix leads to a new
     * store request.
     */
    private void initLocation(){
        //初始化
        if(null != locationClient){
            locationClient.onDestroy();
        }
        locationClient=new AMapLocationClient(context);
        locationOption=new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置定位模式，高精度定位
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
    /**
     * mapView.onCreate must get the saved state before getMap is called, and the rest of the view
     * lifecycle is forwarded from onResume, onPause, onSaveInstanceState and onDestroy below. The
     * custom location icon is loaded into bitmapDescriptor here.
     */
    private void initMap(){
        //获取地图控件引用
        //在activity執行onCreate时执行mMapView.onCreate(savedInstanceState)，實現地圖生命週期管理
        mapView.onCreate(savedInstanceState);
        mapControl=mapView.getMap();
        mapControl.setTrafficEnabled(true);//實時路況
        mapControl.setOnMarkerClickListener(this);//標記點使能
        mapControl.showBuildings(false);//3D地圖建築
        UiSettings uiSettings=mapControl.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//縮放比例按鈕
        mapControl.setMyLocationEnabled(true);//也可以在這裡設置
        MyLocationStyle myLocationStyle=new MyLocationStyle();
        myLocationStyle.myLocationType(5);//连续定位，蓝点位置旋转
        //标明我的位置的图标
        bitmapDescriptor=BitmapDescriptorFactory.fromResource(R.mipmap.loca_ico);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        mapControl.setMyLocationStyle(myLocationStyle);
        mapControl.setMyLocationStyle(myLocationStyle);
        mapControl.setMyLocationEnabled(true);//这里设置才可以显示 图标
        mapControl.getCameraPosition();
    }
    /**
     * Runs after isschool and biz_type are read. School mode sets only the title. Otherwise "1"
     * and "2" pick the vehicle or battery title and right-hand text, and any other value leaves
     * both unset.
     */
    private void initTitle(){
        titleView=(TitleView)findViewById(R.id.takeoutmap_title);
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        if(!isschool)
        {
        if("1".equals(biz_type)){
            titleView.setTitleText("外卖租车");
            titleView.setRightText("已租车辆");
        }else if("2".equals(biz_type)){
            titleView.setTitleText("外卖租电");
            titleView.setRightText("已租电池");
        }
        }else{
            titleView.setTitleText("校园租车");
        }
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The in-use screen opens when the user's active type matches this screen, or when
              // "3" says both kinds are in use. biz_type2 stays null, nothing in use, until the
              // status request has succeeded.
              if(biz_type.equals(biz_type2)||"3".equals(biz_type2)){
                  startActivity(new Intent(UseInSchoolActivity.this,IsUsingNewActivity.class).putExtra("biz_type",biz_type));
              }else {
                  // Every biz_type other than "1" gets the battery message.
                  if(biz_type.equals("1")){
                      Toast.makeText(UseInSchoolActivity.this,"无使用中车辆",Toast.LENGTH_SHORT).show();
                  }else {
                      Toast.makeText(UseInSchoolActivity.this,"无使用中电池",Toast.LENGTH_SHORT).show();
                  }
              }
            }
        });
    }
    /**
     * Binds the map view and the reservation banner views; the activity itself handles the
     * refresh, scan, cancel and arrived clicks in onClick.
     */
    private void initView(){

        mapView=(MapView)findViewById(R.id.takeoutmap);
        toscan=(TextView) findViewById(R.id.scan_takeout);
        chepai_text=(TextView)findViewById(R.id.chepai_text);
        refreshloaction=(ImageButton)findViewById(R.id.locationfresh_takeout);
        bu_cancel=(Button)findViewById(R.id.bu_cancel);
        bu_arrvide=(Button)findViewById(R.id.bu_arrived);
        Lin_yuyue=(LinearLayout)findViewById(R.id.Lin_yuyue);
        chepai=(TextView)findViewById(R.id.chepai);
        shengyutime=(TextView)findViewById(R.id.time);
        refreshloaction.setOnClickListener(this);
        toscan.setOnClickListener(this);
        bu_cancel.setOnClickListener(this);
        bu_arrvide.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Refresh starts a new one-shot fix, which through mhandler reloads the stores or
            // opens the in-use dialog again.
            case R.id.locationfresh_takeout:
                initLocation();
                break;
            case R.id.scan_takeout:
                // Before the scanner opens, the server checks the user's status for this biz_type.
                // Code 0 opens CaptureActivity with biz_type as scanfrom, 1 shows the server
                // message, and 2001 offers certification. 2002 and 2003 report a pending or a
                // rejected certification, and any other code does nothing.
                ViseHttp.GET("device/checkUserStatus")
                        .addParam("token",user_token)
                        .addParam("biz_type",biz_type)
                        .tag("3")
                        .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("扫码前查看用户实名及押金缴纳问题",data);
                        try {
                            int code=new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            switch (code){
                                case 1:
                                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                    break;
                                case 0:
                                    startActivity(new Intent(context,CaptureActivity.class).putExtra("scanfrom",biz_type));
                                    break;
                                case 2001:
                                    opentoCertificationNewActivity();
                                    break;
                                case 2002:
                                    Toast.makeText(context,"实名认证中,请等待实名认证完成",Toast.LENGTH_SHORT).show();
                                    break;
                                case 2003:
                                    Toast.makeText(context,"实名认证未通过，请重新填写实名认证信息",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(context,"网络错误！",Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case R.id.bu_arrived:
                // Arriving only hides the banner. The countdown keeps running, so its onFinish
                // still shows its message later.
                Lin_yuyue.setVisibility(View.GONE);
                break;
            case R.id.bu_cancel:
                // Cancelling uses the device id read from preferences at onCreate. The banner and
                // its countdown end only when the server answers with code 0, but its message is
                // always shown.
                ViseHttp.GET("device/cancelSubscribeDevice")
                        .addParam("token",user_token)
                        .addParam("deviceid",deviceid)
                        .tag("4")
                        .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("取消预约",data);
                        try {
                            int code=new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            Toast.makeText(UseInSchoolActivity.this,msg,Toast.LENGTH_SHORT).show();
                            if(code==0){
                                Lin_yuyue.setVisibility(View.GONE);
                                countDownTimer.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
                break;
        }
    }



    /**
     * Only fixes with error code 0 are handed to mhandler, as a LOCTIONOK message that carries the
     * location. Failures are only logged and null results are ignored, so the camera and stores
     * stay unchanged.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if(amapLocation!=null){
            if(amapLocation.getErrorCode()==0){
                Message message=mhandler.obtainMessage();
                message.what=LOCTIONOK;
                message.obj=amapLocation;
                mhandler.sendMessage(message);
            }else {
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }


    /**
     * Every marker tap, including taps on markers with no attached object, records the marker and
     * posts SHOWSTOREINFO. Returning true marks the tap as handled by this listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e("marker is",""+marker.toString());
        clickmark=marker;
        Log.e("marker is",""+marker.getObject());
        mhandler.sendEmptyMessage(SHOWSTOREINFO);
        return true;
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on that thread's looper. All location results and marker taps pass through it before they
     * touch the map or open dialogs.
     */
    Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOCTIONOK:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    Log.e("----", aMapLocation.getAdCode()+"");
                    // Every successful fix overwrites the area code stored under "ad_code" in
                    // preferences.
                    SpUtil.putString(getApplicationContext(),"ad_code",aMapLocation.getAdCode());//区号
                    // The camera jumps to the fix without animation, at zoom 16, tilt 30 and
                    // bearing 0.
                    CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()),16 ,30 , 0));
                    mapControl.moveCamera(cameraUpdate);
                    point.setLat(aMapLocation.getLatitude()+"");
                    point.setLng(aMapLocation.getLongitude()+"");
                    // School mode opens the in-use dialog while isusing is true and otherwise
                    // calls GetNearBike; all other screens load nearby stores.
                    if(isschool) {
                        if (isusing) {
                            showIsUseDialog();
                        } else {
                            GetNearBike(point);
                        }
                    }else GetNearStore(point);
                    break;
                case SHOWSTOREINFO:
                    // A dialog opens only when the marker carries an object whose company is not
                    // the text "null", which is what null+"" produces. The object is cast to
                    // Store, the only type this class attaches to markers.
                    if(clickmark.getObject()!=null&&!(null+"").equals(((Store)clickmark.getObject()).getCompany())){
                        showStoreDialog();
                    }
                    break;
            }
        }
    };

    @Override
    protected  void onStop(){
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    /**
     * Each return to the screen refreshes the reservation status, takes a new fix and requests the
     * stores again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isusingorsubscribeDevice(biz_type);
        initLocation();
        mapView.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if(null != locationClient){
            locationClient.onDestroy();
        }
        // The reservation countdown and all pending ViseHttp requests are cancelled, so their
        // callbacks do not touch views after the activity is destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        ViseHttp.cancelAll();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity執行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Builds a new untitled dialog from dialog_isuse on every call and shows it, then looks up its
     * text views into the isuse fields.
     */
    private void showIsUseDialog(){
        showIsUseDialog=new Dialog(context,R.style.DialogTheme);
        showIsUseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View IsUse= LayoutInflater.from(context).inflate(R.layout.dialog_isuse,null);
        showIsUseDialog.setContentView(IsUse);
        showIsUseDialog.show();
        initshowIsUsDialog(IsUse);
        initshowIsUsDialoglisten();
    }
    private void initshowIsUsDialog(View isUse){
        isuse_batter=(TextView)isUse.findViewById(R.id.remain_battery);
        isuse_batter=(TextView)isUse.findViewById(R.id.ride_time);
        isuse_batter=(TextView)isUse.findViewById(R.id.ride_fee);
        bike_no=(TextView)isUse.findViewById(R.id.bike_number);
    }
    private void initshowIsUsDialoglisten(){

    }





    /**
     * Each tap builds a fresh dialog from dialog_showstore. initshowStoreDialog must run before
     * initshowStoreDialoglisten, because the listeners go on the buttons that the first call looks
     * up.
     */
    private void showStoreDialog() {
        showStoredialog=new Dialog(context,R.style.DialogTheme);
        showStoredialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View storeinfo=LayoutInflater.from(UseInSchoolActivity.this).inflate(R.layout.dialog_showstore,null);
        showStoredialog.setContentView(storeinfo);
        showStoredialog.show();
        initshowStoreDialog(storeinfo);
        initshowStoreDialoglisten();
    }
    private void initshowStoreDialog(View storeinfo) {
        tonav=(Button)storeinfo.findViewById(R.id.button_beginnavi);
        orderselect=(Button)storeinfo.findViewById(R.id.button_getbikeinfo);
        closedialog=(ImageView) storeinfo.findViewById(R.id.close_dialog);
        storeaddress=(TextView)storeinfo.findViewById(R.id.text_storeaddress);
        storephone=(TextView)storeinfo.findViewById(R.id.text_storephone);
        keyongbikeorele=(TextView)storeinfo.findViewById(R.id.keyongche);
        storehowfar=(TextView)storeinfo.findViewById(R.id.text_storehowfar);
        text_storebike=(TextView)storeinfo.findViewById(R.id.text_storebike);
        // "1" labels the details button and the count as vehicles; every other biz_type labels
        // them as batteries.
        if(biz_type.equals("1")){
        orderselect.setText("车辆详情");
        keyongbikeorele.setText("可用车辆:");}else {
            orderselect.setText("电池详情");
            keyongbikeorele.setText("可用电池:");
        }
        // Store coordinates arrive as strings and are parsed here; a non-numeric value throws
        // NumberFormatException out of the dialog setup.
        double la= Double.parseDouble(((Store) clickmark.getObject()).getLat());
        double ln= Double.parseDouble(((Store) clickmark.getObject()).getLng());
        LatLng latLng2=new LatLng(la,ln);
        // The user's side comes from point. Markers exist only after a fix has triggered
        // GetNearStore, so point is always set by the time a store can be tapped.
        LatLng latLng=new LatLng(Double.parseDouble(point.getLat()),Double.parseDouble(point.getLng()));
        Log.e("经纬度",latLng+"-----"+latLng2);
        // The straight-line distance in meters is cut at the decimal point, not rounded, so
        // 1234.87 becomes "1234米".
        String distance=String.valueOf(AMapUtils.calculateLineDistance(latLng,latLng2)).split("\\.")[0]+"米";
        storeaddress.setText(((Store) clickmark.getObject()).getCompany());
        storephone.setText(((Store) clickmark.getObject()).getTel());
        storehowfar.setText(distance);
        text_storebike.setText(((Store) clickmark.getObject()).getDevice_usable());
    }
    /**
     * Each listener reads clickmark and point when it is pressed, not when it is attached, and
     * closes the dialog after starting the next screen.
     */
    private void initshowStoreDialoglisten() {
        tonav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("-====---",point.getLat()+"----"+point.getLng()+"----"+((Store) clickmark.getObject()).getLat()+"----"+((Store) clickmark.getObject()).getLng());
                Intent intent=new Intent();
                intent.putExtra("store",((Store) clickmark.getObject()).getCompany());
                // NaviActivity receives the store name, plus the start and destination as doubles
                // under fromla, fromlo, tola and tolo.
                intent.putExtra("fromla", Double.parseDouble(point.getLat()));
                intent.putExtra("fromlo", Double.parseDouble(point.getLng()));
                intent.putExtra("tola", Double.parseDouble(((Store) clickmark.getObject()).getLat()));
                intent.putExtra("tolo", Double.parseDouble(((Store) clickmark.getObject()).getLng()));
                intent.setClass(context, NaviActivity.class);
                startActivity(intent);
                showStoredialog.dismiss();
            }
        });
        orderselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BikeInfoActivity receives the store id and this screen's biz_type.
                startActivity(new Intent(context, BikeInfoActivity.class).putExtra("id",((Store) clickmark.getObject()).getId()).putExtra("biz_type",biz_type));
                showStoredialog.dismiss();
            }
        });
        closedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStoredialog.dismiss();
            }
        });


    }

    private void GetNearBike(Point point) {//获取校园附近车辆
    }

    /**
     * Sends the fix, biz_type and token to device/getShopFromGps. Code 1 shows the server message,
     * code 1000 clears the token and opens login, and any other code has its data parsed as a JSON
     * array of Store into stores.
     */
    private void GetNearStore(Point point) {//获取门店
        Map<String, String > prama=new HashMap<String, String>();
        prama.put("token",user_token);
        prama.put("lng",point.getLng());
        prama.put("lat",point.getLat());
        prama.put("biz_type",biz_type);
        Log.e("获取门店访问参数1111",prama.toString());
        ViseHttp.GET("device/getShopFromGps")
                .addParams(prama)
                .tag("1")
                .request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("获取到门店",data);
                try {
                    int code=new JSONObject(data).getInt("code");
                    String msg=new JSONObject(data).getString("msg");
                    if(code==1){
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    }else if(code==1000){
                        Toast.makeText(context,"登录已过期，请重新登录！",Toast.LENGTH_SHORT).show();
                        SpUtil.putString(getApplicationContext(),"token",null);
                        startActivity(new Intent(context,LoginActivity.class));
                        finish();
                    }else {
                        String store =new JSONObject(data).getString("data");
                        stores= new Gson().fromJson(store,new TypeToken< ArrayList<Store>>() {}.getType());
                        Log.e("sssss",stores.toString());
                        // Each store becomes a marker with the store icon at its parsed
                        // coordinates. setObject attaches the Store so that a later tap can find
                        // it.
                        for(Store stores:stores){
                            //显示门店在地图上
                            LatLng latLng = new LatLng(Double.parseDouble(stores.getLat()),Double.parseDouble(stores.getLng()));
                            MarkerOptions markerOption = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.store))
                                    .position(latLng).draggable(true);
                            Marker marker=mapControl.addMarker(markerOption);
                            marker.setObject(stores);
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply or coordinate stops the loop at that store, and the
                    // markers already added stay on the map.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failures are only logged, so no new stores appear until the next fix.
                Log.e(errCode + "访问失败", errMsg);
            }
        });

    }
    /**
     * Formats the absolute gap between two millisecond times, so argument order does not matter,
     * and drops leading zero units. 90061000 ms gives "1天1小时1分钟1秒", 61000 ms gives "1分钟1秒", and
     * equal times give "0秒". Inner zero units stay: 3601000 ms gives "1小时0分钟1秒".
     */
    public static String getDistanceTime(long time1, long time2) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;

        long diff;
        if (time1 < time2) {
            diff = time2 - time1;
        } else {
            diff = time1 - time2;
        }
        // Each unit subtracts the larger units already taken, which keeps hour in 0 to 23 and min
        // and sec in 0 to 59.
        day = diff / (24 * 60 * 60 * 1000);
        hour = (diff / (60 * 60 * 1000) - day * 24);
        min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        if (day != 0)
            return day + "天" + hour + "小时" + min + "分钟" + sec + "秒";
        if (hour != 0)
            return hour + "小时" + min + "分钟" + sec + "秒";
        if (min != 0)
            return min + "分钟" + sec + "秒";
        if (sec != 0)
            return sec + "秒";
        return "0秒";
    }
    /**
     * onResume also runs after this, so returning from another screen sends the status request
     * twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isusingorsubscribeDevice(biz_type);
    }

    /**
     * Returns true only when the GPS provider is enabled, whatever the state of the network
     * provider.
     */
    public boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context. LOCATION_SERVICE );
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快)

        boolean gps = locationManager.isProviderEnabled(LocationManager. GPS_PROVIDER );
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的林木)
        // 中GPS 定位不准确时。建议在有WLAN 和3G/2G 的地方打开,这样不仅实现了GPS 完位，还方便了数据的交互)

        locationManager.isProviderEnabled(LocationManager. NETWORK_PROVIDER );

        return gps;

    }
    /**
     * The positive button opens the system location settings. Either button closes the dialog and
     * the screen carries on, and onResume takes a new fix when the user comes back.
     */
    private void openGPSDialog(){
        new AlertDialog.Builder(this )
                .setTitle( "请打开GPS连接" )
                .setMessage( "为了提高定位的准确度，更好的为您服务，请打开GPS" )
                .setPositiveButton( "去打开" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings. ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0 );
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
     * The dialog is not cancelable, so back presses and outside taps do not close it; the user
     * must choose either certification or cancel.
     */
    private void opentoCertificationNewActivity(){
        new AlertDialog.Builder(this )
                .setTitle( "请先实名认证" )
                .setMessage( "您尚未实名认证，无法用车" )
                .setCancelable(false)
                .setPositiveButton( "去实名" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(context,CertificationNewActivity.class));
                        dialog.dismiss();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }) .show();
    }


    /******************************检查蓝牙是否打开*************************/
    public void ChikcBlue()
    {

        // Handles three cases: no adapter, adapter already enabled, or adapter disabled. In the
        // last case a dialog offers to turn it on through turnOnBluetooth and then shows a toast
        // saying whether that call returned true.
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        if (blueadapter != null)
        {

            if (blueadapter.isEnabled())
            {
                Toast tst = Toast.makeText(this, "蓝牙已经打开", Toast.LENGTH_SHORT);
                tst.show();
            }
            else
            {
                new AlertDialog.Builder(this)
                        .setTitle("为了车辆开锁更快，请打开蓝牙")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        if (turnOnBluetooth()) {
                                            Toast tst = Toast.makeText(UseInSchoolActivity.this, "打开蓝牙成功", Toast.LENGTH_SHORT);
                                            tst.show();
                                        }else{
                                            Toast tst = Toast.makeText(UseInSchoolActivity.this, "打开蓝牙失败！！", Toast.LENGTH_SHORT);
                                            tst.show();

                                        }
                                    }
                                }).show();
            }
        }else{
            Toast tst = Toast.makeText(this, "该设备不支持蓝牙或没有蓝牙模块", Toast.LENGTH_SHORT);
            tst.show();
        }
    }

    /******************************打开蓝牙*************************/
    public static boolean turnOnBluetooth(){
        // Returns false when the device has no adapter; otherwise it returns whatever enable()
        // reports.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }else{
            return false;

        }
    }


}
