/*
 * Lists the user's wallet records. onCreate binds the title bar and views, then initData posts the
 * stored token to user/userMoney. A reply with code 1 is shown as a toast. Otherwise the data
 * field is read as a JSON array with Gson into RechargeDetail items for WalletDetailAdapter, or
 * the loading view switches to its empty state when there are no records. The title bar's right
 * text opens WebViewActivity with type refund.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.WalletDetailAdapter;
import com.sysalix.shengshi.bean.RechargeDetail;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.LoadingView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//钱包明细页
public class WalletDetailActivity extends BaseActivity {

    private Context context;
    private TitleView titleView;
    private ListView walletdetaillist;
    private WalletDetailAdapter walletDetailAdapter;
    /**
     * Replaced by the Gson result on a successful load rather than filled in place.
     */
    private ArrayList<RechargeDetail> rechargedetail = new ArrayList<>();
    private String token;
    /**
     * Switched only when the server returns no records.
     */
    private LoadingView mloadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletdetail);
        context = this;
        token = SpUtil.getString(context, "token");
        //初始化
        initTitleView();
        // initView must come before initData, because the response handler uses walletdetaillist
        // and mloadingView.
        initView();
        initData();
    }

    //从接口获取数据
    private void initData() {
        PostRequest postRequest = ViseHttp.POST("user/userMoney")
                .tag("userMoney")
                .addParam("token", token);
        postRequest.request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("钱包明细", data);
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // data is taken as raw text so the empty checks can run before Gson parses
                        // it.
                        String detail = new JSONObject(data).getString("data");
                        // Both an empty string and an empty array count as no records; e.g. data
                        // "[]" shows the empty state and no adapter is created.
                        if (detail.equals("") || detail.equals("[]")) {
                            //显示无数据状态
                            mloadingView.setStatue(8);
                        } else {
                            // TypeToken keeps the element type, so Gson builds RechargeDetail
                            // objects rather than generic maps.
                            rechargedetail = new Gson().fromJson(detail, new TypeToken<ArrayList<RechargeDetail>>() {
                            }.getType());
                            // On the first successful load the adapter is created around the
                            // parsed list and attached to the list view.
                            if (walletDetailAdapter == null) {
                                walletDetailAdapter = new WalletDetailAdapter(context, rechargedetail);
                                walletdetaillist.setAdapter(walletDetailAdapter);
                            } else {
                                walletDetailAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // A reply without code, msg or data is only logged, and the list stays as it
                    // was.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // A network failure is only logged, and the user sees no message.
                Log.e("访问失败", errMsg);
            }
        });
    }

    private void initView() {
        walletdetaillist = findViewById(R.id.walletdetail_listview);
        mloadingView = findViewById(R.id.walletdetail_nodata);
    }

    //标题栏设置
    private void initTitleView() {
        titleView = findViewById(R.id.walletdetail_title);
        //设置标题
        titleView.setTitleText("明细");
        titleView.setRightText("退款说明");
        //获取控件设置左右按钮的图标以及点击事件
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WebViewActivity.class).putExtra("type", "refund"));
            }
        });
    }

    /**
     * These lifecycle overrides only call through to BaseActivity and add no behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending wallet request when the screen is destroyed.
        ViseHttp.cancelTag("userMoney");
    }
}
