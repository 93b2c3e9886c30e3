/*
 * Loads the signed-in user's devices into one list and switches between three categories with
 * three tabs. onCreate reads the saved token, then initView builds the loading dialog and tabs and
 * opens category 3 through iseleorbike, which sends GET user/myDevice with that type and moves the
 * tab underline. On success the JSON data array is parsed into myDeviceBeans and bound row by row,
 * with labels, icon and dates chosen by type. Tapping a row opens IsUsingNewActivity, and a row's
 * QR button posts device/shareScan and opens UserQractivity. The isele field is shared by the tab
 * clicks and the row click.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.MyDeviceBean;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyDeviceNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and sent as the token parameter on both requests.
     */
    private String user_token;

    /**
     * Current category: 1, 2 or 3. It starts at 3, so the first request sends type "3". It is read
     * again when a row is clicked, as the device_type extra.
     */
    private int isele = 3;

    private LoadingDailog mloadingdialog;

    /**
     * Replaced only when a response has a non-empty data array that parses. The row click handler
     * indexes into this list by position.
     */
    private List<MyDeviceBean> myDeviceBeans = new ArrayList<>();

    private TitleView mydevicetitle;

    private TextView saleBike;
    private View viewSalebike;
    private TextView deviceBike;
    private View viewBike;
    private TextView deviceElet;
    private View viewElet;

    private ListView devicenewList;

    private LoadingView myDeviceLoading;

    private TitleView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmydevice);

        // Must run before initView, because initView starts the first request, which reads
        // user_token.
        user_token = SpUtil.getString(getApplicationContext(), "token");

        initTitleView();
        initView();
    }

    /**
     * 获取设备
     */
    private void isusingorsubscribeDevice(final String s) {
        // mloadingdialog is created in initView, so this method must not run before initView.
        mloadingdialog.show();
        Log.e("获取车辆", "----" + s);
        ViseHttp.GET("user/myDevice")
                .addParam("token", user_token)
                .addParam("type", s)
                .tag("11")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // A reply for a tab left since is dropped; the current tab's reply follows.
                        if (!s.equals("" + isele)) {
                            return;
                        }
                        if (mloadingdialog.isShowing()) {
                            mloadingdialog.dismiss();
                        }
                        Log.e("我的设备", data + "++++++" + s);
                        try {
                            // A code of 1 counts as an error and only the server's msg is shown as
                            // a toast. Any other code goes on to read data.
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            if (code == 1) {
                                Toast.makeText(MyDeviceNewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // An empty array is found by comparing the raw text with "[]". It
                                // sets the loading view to state 9, clears the last tab's rows and
                                // returns early.
                                if (new JSONObject(data).getString("data").equals("[]")) {
                                    myDeviceLoading.setStatue(9);
                                    myDeviceBeans.clear();
                                    devicenewList.setAdapter(null);
                                    return;
                                } else {// 正常情况
                                    myDeviceLoading.setStatue(4);

                                    String info = new JSONObject(data).getString("data");
                                    Log.e("我的设备info", info + "++++++" + s);

                                    // The TypeToken subclass keeps the generic element type, which
                                    // a plain class literal would lose to erasure.
                                    myDeviceBeans = new Gson().fromJson(info, new TypeToken<ArrayList<MyDeviceBean>>() {
                                    }.getType());
                                    devicenewList.setAdapter(new CommonAdapter<MyDeviceBean>(MyDeviceNewActivity.this, R.layout.item_mydeviceinfo, myDeviceBeans) {
                                        @Override
                                        protected void convert(final ViewHolder viewHolder, final MyDeviceBean item, int position) {

                                            // s is the type sent in the request. Type 3 shows only
                                            // a start date, while types 1 and 2 show a start–end
                                            // range. For example, start 1500000000 and end
                                            // 1600000000 give two dates joined by "-".
                                            if (s.equals("3")) {
                                                viewHolder.setText(R.id.bike_plate, "车辆编号:" + item.getDeviceid());
                                                viewHolder.getView(R.id.bike_qrcode).setVisibility(View.VISIBLE);
                                                viewHolder.setImageResource(R.id.bike_pic,R.mipmap.buybike_bike);
                                                viewHolder.setText(R.id.device_time, "购买时间:" + stampToDate("" + item.getStarttime()));
                                            } else if (s.equals("2")) {
                                                viewHolder.setText(R.id.bike_plate, "电池编号:" + item.getDeviceid());
                                                viewHolder.getView(R.id.bike_qrcode).setVisibility(View.GONE);
                                                viewHolder.setImageResource(R.id.bike_pic,R.mipmap.buybike_ele);
                                                viewHolder.setText(R.id.device_time, "租电套餐:" + stampToDate("" + item.getStarttime()) + "-" + stampToDate("" + item.getEndtime()));
                                            } else if (s.equals("1")) {
                                                viewHolder.setText(R.id.bike_plate, "车辆编号:" + item.getDeviceid());
                                                viewHolder.getView(R.id.bike_qrcode).setVisibility(View.GONE);
                                                viewHolder.setImageResource(R.id.bike_pic,R.mipmap.buybike_bike);
                                                viewHolder.setText(R.id.device_time, "租车套餐:" + stampToDate("" + item.getStarttime()) + "-" + stampToDate("" + item.getEndtime()));
                                            }

                                            //绑定
                                            if (item.getIs_master() == 0) {
                                                viewHolder.getView(R.id.bike_qrcode).setVisibility(View.INVISIBLE);
                                            } else if (s.equals("3")) {
                                                viewHolder.getView(R.id.bike_qrcode).setVisibility(View.VISIBLE);
                                            }
                                            // Set again on every bind because list rows are
                                            // reused. Each listener captures the item of its own
                                            // row.
                                            viewHolder.getView(R.id.bike_qrcode).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    torequestbindQR(item.getDeviceid());
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Attached after every response that does not return early. It stores the
                        // tapped device's id under last_deviceid, then passes the isele value
                        // current at click time, not s.
                        devicenewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                SpUtil.putString(MyDeviceNewActivity.this, "last_deviceid", myDeviceBeans.get(position).getDeviceid());

                                startActivity(new Intent(MyDeviceNewActivity.this, IsUsingNewActivity.class).putExtra("device_type", isele));
                            }
                        });
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A network failure leaves the list and myDeviceBeans as they were.
                        Toast.makeText(MyDeviceNewActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        if (mloadingdialog.isShowing()) {
                            mloadingdialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 请求二维码
     */
    private void torequestbindQR(final String deviceid) {
        // The device id is sent as the imei parameter.
        ViseHttp.POST("device/shareScan")
                .addParam("imei", deviceid)
                .addParam("token", user_token)
                .tag("3")
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(MyDeviceNewActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("获取绑定二维码吗", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Code 1000 means the session has expired. The stored token is set to
                            // null, the login screen opens and this screen finishes.
                            if (code == 1000) {
                                Toast.makeText(MyDeviceNewActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                                //清除token
                                SpUtil.putString(MyDeviceNewActivity.this, "token", null);
                                startActivity(new Intent(MyDeviceNewActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                // getString throws when a key is missing, and the catch below then
                                // only prints the stack trace.
                                JSONObject userinfo = new JSONObject(data).getJSONObject("data");
                                String lot_id = userinfo.getString("lot_id");
                                String type = userinfo.getString("type");
                                String share_id = userinfo.getString("share_id");

                                if ((lot_id != null) && (type != null) && (share_id != null)) {
                                    // The three fields are joined with "&". For example, lot_id
                                    // "A", type "2" and share_id "9" give "A&2&9", which is passed
                                    // as qrtext.
                                    String sharestring = lot_id + "&" + type + "&" + share_id;
                                    startActivity(new Intent(MyDeviceNewActivity.this, UserQractivity.class).putExtra("qrtext", sharestring).putExtra("deviceid", deviceid));
                                } else {
                                    Toast.makeText(MyDeviceNewActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The left button only finishes this screen.
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.mydevicetitle);
        titleView.setTitleText("我的设备");
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // The dialog can be cancelled with back or an outside touch. Both success and failure
        // dismiss it only when it is still showing.
        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true);
        mloadingdialog = loadBuilder.create();

        saleBike = (TextView) findViewById(R.id.sale_bike);
        viewSalebike = findViewById(R.id.view_salebike);
        deviceBike = (TextView) findViewById(R.id.device_bike);
        viewBike = findViewById(R.id.view_bike);
        deviceElet = (TextView) findViewById(R.id.device_elet);
        viewElet = findViewById(R.id.view_elet);

        myDeviceLoading = (LoadingView) findViewById(R.id.myDevice_loading);
        devicenewList = (ListView) findViewById(R.id.devicenew_list);


        saleBike.setOnClickListener(this);
        deviceBike.setOnClickListener(this);
        deviceElet.setOnClickListener(this);


        // Starts the first load using the initial category 3.
        iseleorbike(isele);
    }


    /**
     * The parameter shadows the field of the same name. The request is sent first and answers
     * later, so the underline moves at once. A value other than 1, 2 or 3 still sends a request
     * but moves no underline.
     */
    private void iseleorbike(int isele) {
        isusingorsubscribeDevice("" + isele);
        if (isele == 2) {
            viewSalebike.setVisibility(View.INVISIBLE);
            viewBike.setVisibility(View.INVISIBLE);
            viewElet.setVisibility(View.VISIBLE);
        } else if (isele == 1) {
            viewSalebike.setVisibility(View.INVISIBLE);
            viewBike.setVisibility(View.VISIBLE);
            viewElet.setVisibility(View.INVISIBLE);
        } else if (isele == 3) {
            viewSalebike.setVisibility(View.VISIBLE);
            viewBike.setVisibility(View.INVISIBLE);
            viewElet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These lifecycle overrides only call super.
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

    @Override
    public void onClick(View v) {
        // Each tab sets isele before reloading, so a later row click passes the newly chosen
        // category.
        switch (v.getId()) {
            case R.id.device_bike:
                isele = 1;
                iseleorbike(isele);
                break;
            case R.id.device_elet:
                isele = 2;
                iseleorbike(isele);
                break;
            case R.id.sale_bike:
                isele = 3;
                iseleorbike(isele);
                break;
        }
    }

    /**
     * 转换时间戳
     */
    public static String stampToDate(String s) {
        String res;
        String pattern = "yyyy.MM.dd";
        if (s == null || s.isEmpty() || s.equals("null")) {
            res = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            long lt = new Long(s + "000");
            Date date = new Date(lt);
            res = sdf.format(date);
        }
        return res;
    }

}
