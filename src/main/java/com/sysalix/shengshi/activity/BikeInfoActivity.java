/*
 * Lists a shop's bikes or batteries and lets the user reserve one by tapping it. onCreate reads
 * the token, the shop id from the "id" extra and the biz_type extra; biz_type "1" titles the
 * screen as vehicles and any other value as batteries. getdata fetches the device list into the
 * bikes field and hands it to BikeInfoAdapter. A tap stores the device id, sends a subscribe
 * request and, depending on the returned code, shows a message, asks for real-name verification or
 * opens TakeOutActivity. All pending requests are cancelled in onDestroy.
 */
package com.sysalix.shengshi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.BikeInfoAdapter;
import com.sysalix.shengshi.bean.Bike;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class BikeInfoActivity extends BaseActivity {

    private ListView bikeinfolistview;
    private BikeInfoAdapter bikeInfoAdapter;
    /**
     * Shop id from the "id" extra, sent as shop_id when the device list is fetched.
     */
    private String storeid;
    private LoadingView mloadingView;
    private TitleView titleView;
    private String user_token;
    /**
     * Device category from the intent, forwarded unchanged to both requests and to
     * TakeOutActivity; it must be non-null because initTitleView calls equals on it.
     */
    private String biz_type;
    /**
     * Starts empty so a tap before the list arrives has no rows to index; it is replaced wholesale
     * by the parsed response.
     */
    private ArrayList<Bike> bikes = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bikeinfoactivity);
        user_token = SpUtil.getString(getApplicationContext(), "token");
        storeid = getIntent().getStringExtra("id");
        biz_type = getIntent().getStringExtra("biz_type");
        // Title setup runs before getdata so the title is set whatever the request returns.
        initTitleView();
        initView();
        getdata();
    }

    private void getdata() {
        ViseHttp.GET("device/getShopDeviceList")
                .addParam("token", user_token)
                .addParam("shop_id", storeid)
                .addParam("biz_type", biz_type)
                .tag("bikeinfo")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("门店车辆访问", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Code 1 is treated as a failure here: its message is shown and the
                            // list stays empty.
                            if (code == 1) {
                                Toast.makeText(BikeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                String bikeinfo = new JSONObject(data).getString("data");
                                // An empty "data" string switches the loading view to state 2
                                // instead of parsing.
                                if (bikeinfo.equals("")) {
                                    mloadingView.setStatue(2);
                                } else {
                                    // Gson needs the TypeToken to keep the ArrayList<Bike> element
                                    // type, which erasure would otherwise lose.
                                    bikes = new Gson().fromJson(bikeinfo, new TypeToken<ArrayList<Bike>>() {
                                    }.getType());
                                    Log.e("sssss", bikes.toString());
                                    // The adapter is built on the first non-empty response; a
                                    // later response only asks the existing adapter to refresh.
                                    if (bikeInfoAdapter == null) {
                                        bikeInfoAdapter = new BikeInfoAdapter(BikeInfoActivity.this, bikes);
                                        bikeinfolistview.setAdapter(bikeInfoAdapter);
                                    } else {
                                        bikeInfoAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(BikeInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        // Logs the literal text "errMsg", not the errMsg parameter.
                        Log.e("门店车辆访问失败", "errMsg");
                    }
                });
    }
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.bikeinfo_title);
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
          if (biz_type.equals("1")){
              titleView.setTitleText("车辆详情");
          }else{
              titleView.setTitleText("电池详情");
          }
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mloadingView = (LoadingView) findViewById(R.id.nodata);
        bikeinfolistview = (ListView) findViewById(R.id.bikeinfo_listview);
        bikeinfolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ClickUtils.isFastDoubleClick drops a tap that follows the previous one too
                // quickly, so a double tap sends one reservation.
                if (ClickUtils.isFastDoubleClick()){
                    Log.e("111","点击过快");
                }else {
                    // The device id is saved before the request is sent, so it is stored even if
                    // the reservation then fails.
                    SpUtil.putString(getApplicationContext(), "subscribeDeviceid", bikes.get(position).getDeviceid());
                    ViseHttp.GET("device/subscribeDevice")
                            .addParam("token", user_token)
                            .addParam("deviceid", bikes.get(position).getDeviceid())
                            .addParam("biz_type", biz_type)
                            .tag("yuyue")
                            .request(new ACallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.e("预约访问成功", data);
                                    try {
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        if (code == 1) {
                                            Toast.makeText(BikeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        } else if (code == 2001) {
                                            opentoCertificationNewActivity();
                                        } else {
                                            Toast.makeText(BikeInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                                            // Any other code counts as success: the message is
                                            // shown and TakeOutActivity opens with biz_type as
                                            // "fromwhere".
                                            startActivity(new Intent(BikeInfoActivity.this, TakeOutActivity.class).putExtra("fromwhere", biz_type));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    // A failed reservation is only logged; the user sees no
                                    // message.
                                    Log.e("预约访问失败", errMsg);
                                }
                            });
                }
            }
        });
    }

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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before super.onDestroy so their callbacks do not show toasts or
        // start screens from a destroyed activity.
        ViseHttp.cancelAll();
        super.onDestroy();
    }

    private void opentoCertificationNewActivity() {
        // setCancelable(false) means the back key cannot close the dialog; only its two buttons
        // can.
        new AlertDialog.Builder(this)
                .setTitle("请先实名认证")
                .setMessage("您尚未实名认证，无法用车")
                .setCancelable(false)
                .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(BikeInfoActivity.this, CertificationNewActivity.class));
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
