/*
 * Shows the device the user is currently using, either a bike or a battery, with two tabs that
 * swap the row captions and picture between the two layouts. onCreate reads the stored token,
 * binds the views, applies the bike captions because isele starts false, then calls
 * device/beingUsedDevice once. If there is no device, or it is only subscribed, the detail block
 * is hidden and the loading view gets state 9. Otherwise the shop's biz_type picks the layout:
 * that tab is clicked in code and the other disabled, so the user cannot switch. onClick and
 * iseleorbike share isele.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private ImageView device_pic;
    /**
     * Caption/value pairs: the plain names hold row captions that iseleorbike rewrites, the names
     * ending in text hold values filled from the response, and each row means one thing for a bike
     * and another for a battery.
     */
    private TextView plateorele,plateoreletext,Remainmileageortemp,Remainmileageortemp_text,RemaintimeorVoltage,RemaintimeorVoltagetext,Currentvoltageorcapacitance,Currentvoltageorcapacitancetext,capacity,capacitytext,bikestatusorusecount,bikestatusorusecounttext;
    private String user_token;
    private TextView device_bike;
    private TextView device_elet;
    private View view_bike;
    private View view_elet;
    /**
     * True while the battery layout is shown; it defaults to false, so the bike captions appear
     * before any data arrives.
     */
    private boolean isele;
    private LoadingView myDeviceloading;
    private LinearLayout Le_usingdevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydevice);
        user_token= SpUtil.getString(getApplicationContext(), "token");
        initTitleView();
        initView();
        // Must run after initView, because the callback writes straight into the bound views.
        isusingorsubscribeDevice();
    }

    private void isusingorsubscribeDevice() {
        // biz_type is always sent as "1"; the layout is chosen later from the shop's biz_type in
        // the response, not from this parameter.
        ViseHttp.GET("device/beingUsedDevice")
                .addParam("token",user_token)
                .addParam("biz_type","1")
                .tag("11")
                .request(new ACallback<String>() {
                    // On failure the screen stays as initView left it, with the bike captions and
                    // no values.
                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            int code=new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            // Code 1 signals failure and its msg is shown to the user; any other
                            // code carries the device in data.
                            if (code==1){
                                Toast.makeText(MyDeviceActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }else {
                                String datas=new JSONObject(data).getString("data");
                                // Only the exact text [] takes the empty branch; any other payload
                                // must parse as a JSON object or the catch below ends the update.
                                if(datas.equals("[]")){
                                    myDeviceloading.setStatue(9);
                                    Le_usingdevice.setVisibility(View.GONE);
                                }else {
                                    Le_usingdevice.setVisibility(View.VISIBLE);
                                    JSONObject data1=new JSONObject(data).getJSONObject("data");
                                    String type=data1.getString("type");
                                // A type of subscribe gets the same empty screen as having no
                                // device at all.
                                if(type.equals("subscribe")){
                                    myDeviceloading.setStatue(9);
                                    Le_usingdevice.setVisibility(View.GONE);
                                }else {
                                    Log.e("----",data1.toString());
                                    JSONObject shopdata=data1.getJSONObject("shop");
                                    Log.e("----",shopdata.toString());
                                    // Unused fields are still read so a missing key fails the parse
                                    shopdata.getString("name");
                                    shopdata.getString("lng");
                                    shopdata.getString("lat");
                                    shopdata.getString("biz_type");
                                    data1.getString("gpsSignal");
                                    data1.getString("gprsSignal");
                                    data1.getString("Bluetooth");
                                    // Values stay as strings and get units appended when shown, so
                                    // whatever format the server sends is displayed unchanged.
                                    String RemainingCapacity=data1.getString("RemainingCapacity");
                                    String Mileage=data1.getString("Mileage");
                                    data1.getString("MileageToday");
                                    data1.getString("device_name");
                                    String deviceid=data1.getString("deviceid");
                                    String voltage=data1.getString("voltage");
                                    data1.getString("plat");
                                    String temp=data1.getString("temp");
                                    String lockstatus=data1.getString("lock");
                                    String electricity=data1.getString("electricity");
                                    String elestyle=shopdata.getString("type_name");
                                    String biztype=shopdata.getString("biz_type");
                                    String CycleCount=data1.getString("CycleCount");
                                    // biz_type "2" selects the battery layout; any other value
                                    // falls back to the bike layout.
                                    if(biztype.equals("2")){
                                        // performClick runs onClick, which sets isele and rewrites
                                        // the captions before the values below are filled; then
                                        // the other tab is disabled, e.g. a battery response
                                        // leaves only the battery tab clickable.
                                        device_elet.performClick();
                                        device_bike.setEnabled(false);
                                        plateoreletext.setText(elestyle);
                                        // Battery mode fills the rows with type name, voltage in
                                        // mV, charge as a percentage, capacity, cycle count, and
                                        // temperature in degrees Celsius.
                                        RemaintimeorVoltagetext.setText(voltage+"mV");
                                        Currentvoltageorcapacitancetext.setText(electricity+"%");
                                        capacitytext.setText(RemainingCapacity);
                                        bikestatusorusecounttext.setText(CycleCount+"次");
                                        Remainmileageortemp_text.setText(temp+"℃");
                                    }else {
                                        // The battery tab is disabled before the bike tab is
                                        // clicked, so only the bike tab stays active.
                                        device_elet.setEnabled(false);
                                        device_bike.performClick();
                                        // Bike mode puts deviceid in the first row, blanks the
                                        // remaining-time row, and moves the voltage into the row
                                        // captioned as current voltage.
                                        plateoreletext.setText(deviceid);
                                        RemaintimeorVoltagetext.setText("");
                                        Currentvoltageorcapacitancetext.setText(voltage+"mV");
                                        capacitytext.setText(RemainingCapacity);
                                        // lock "0" shows as unlocked; any other value, not only
                                        // "1", shows as locked.
                                        if(lockstatus.equals("0")){
                                            bikestatusorusecounttext.setText("未锁");
                                        }else {
                                            bikestatusorusecounttext.setText("已锁");
                                        }
                                        Remainmileageortemp_text.setText(Mileage);
                                    }
                                }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }




                    }
                });
    }

    private void initTitleView() {
        titleView= (TitleView) findViewById(R.id.mydevicetitle);
        titleView.setTitleText("我的设备");
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Every view must be bound before iseleorbike runs, because it writes to the caption views and
     * the picture.
     */
    private void initView() {
        device_bike= (TextView) findViewById(R.id.device_bike);
        device_elet= (TextView) findViewById(R.id.device_elet);
        device_bike.setOnClickListener(this);
        device_elet.setOnClickListener(this);
        view_bike= findViewById(R.id.view_bike);
        view_elet= findViewById(R.id.view_elet);


        device_pic= (ImageView) findViewById(R.id.device_pic);

        plateoreletext= (TextView) findViewById(R.id.plateorele_text);


        myDeviceloading= (LoadingView) findViewById(R.id.myDevice_loading);
        Le_usingdevice= (LinearLayout) findViewById(R.id.Le_usingdevice);


        plateorele= (TextView) findViewById(R.id.plateorele);
        Remainmileageortemp= (TextView) findViewById(R.id.Remainmileageortemp);
        RemaintimeorVoltage= (TextView) findViewById(R.id.RemaintimeorVoltage);
        Currentvoltageorcapacitance= (TextView) findViewById(R.id.Currentvoltageorcapacitance);
        capacity= (TextView) findViewById(R.id.capacity);
        bikestatusorusecount= (TextView) findViewById(R.id.bikestatusorusecount);

        RemaintimeorVoltagetext= (TextView) findViewById(R.id.RemaintimeorVoltage_text);
        Currentvoltageorcapacitancetext= (TextView) findViewById(R.id.Currentvoltageorcapacitance_text);
        capacitytext= (TextView) findViewById(R.id.capacity_text);
        bikestatusorusecounttext= (TextView) findViewById(R.id.bikestatusorusecount_text);
        Remainmileageortemp_text= (TextView) findViewById(R.id.Remainmileageortemp_text);

        // Applies the layout for the current isele, which is still false here, so the bike
        // captions show first.
        iseleorbike(isele);
    }

    /**
     * Swaps the tab underline, the six row captions and the device picture; the capacity caption
     * reads the same in both layouts, and the value texts are left untouched.
     */
    private void iseleorbike(boolean isele){
        if(isele){
            view_bike.setVisibility(View.INVISIBLE);
            view_elet.setVisibility(View.VISIBLE);
            plateorele.setText("电池型号");
            Remainmileageortemp.setText("当前温度");
            RemaintimeorVoltage.setText("电压");
            Currentvoltageorcapacitance.setText("电量");
            capacity.setText("电池容量");
            bikestatusorusecount.setText("使用次数");
            device_pic.setImageResource(R.mipmap.ele_device);
        }else {
            view_bike.setVisibility(View.VISIBLE);
            view_elet.setVisibility(View.INVISIBLE);
            plateorele.setText("车牌号");
            Remainmileageortemp.setText("剩余里程");
            RemaintimeorVoltage.setText("剩余时间");
            Currentvoltageorcapacitance.setText("当前电压");
            capacity.setText("电池容量");
            bikestatusorusecount.setText("车辆状态");
            device_pic.setImageResource(R.mipmap.bike_device);
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles both tabs; the response handler also reaches it through performClick, so isele and
     * the shown captions always change together.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_bike:
                isele=false;
                iseleorbike(isele);
                break;
            case R.id.device_elet:
                isele=true;
                iseleorbike(isele);
                break;
        }
    }
}
