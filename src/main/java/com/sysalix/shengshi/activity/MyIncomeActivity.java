/*
 * Shows the user's profit total and a paged list of profit records from the server, and lets the
 * user move the profit into their balance or open the withdrawal screen. The token from SpUtil and
 * the shared totalincome string feed every request and both action checks; getinfo refreshes
 * totalincome, initData loads one page into incomeDetails, and profitToMoney submits the whole
 * amount. onCreate and onResume both fetch user info and page 1, so coming back to the screen
 * always reloads the list from the start. In every response, code 1 shows the server's msg, code
 * 1000 clears the token and sends the user to LoginActivity, and any other code is treated as
 * success.
 */
package com.sysalix.shengshi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.IncomeDetail;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private LoadingView mloadingView;
    private TextView incomeValue;
    private Button ChargetobalanceButton;
    private TextView togetmore;
    private ListView incomdetaillist;
    private Context mcontext;

    /**
     * Read once from shared preferences under "token" and sent with every request; it is not
     * re-read after a login redirect because the activity finishes then.
     */
    private String user_token;
    /**
     * Starts as the "profit" intent extra and is overwritten, on screen too, by getinfo; the
     * withdraw and transfer checks treat only the exact text "0.00" as nothing available.
     */
    private String totalincome;

    /**
     * Next page to request: starts at 1, advances only after a non-empty page arrives, and is
     * reset to 1 in onResume.
     */
    private int page = 1;

    /**
     * Holds every record loaded so far across pages; the adapter is built over this same list.
     */
    private List<IncomeDetail> incomeDetails = new ArrayList<>();//收益详情

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myincome);
        mcontext = this;
        user_token = SpUtil.getString(getApplicationContext(),"token");
        totalincome = getIntent().getStringExtra("profit");
        // Asynchronous, so totalincome may change after initView has already put the intent value
        // on screen; its answer puts the new value in incomeValue.
        getinfo();//获取最新账户状态
        initTitleView();
        initView();
        initData(page);
    }

    /**
     * 从服务器获取详细的收益情况
     */
    private void initData(int pages) {
        ViseHttp.POST("user/profit").tag("1")
                .addParam("token",user_token)
                .addParam("page",""+page)
                .request(new ACallback<String>() {
            @Override
            public void onSuccess(String datas) {
                // Runs for every page, including each reload triggered from onResume.
                Log.e("获取到收益，",datas);
                try {
                    // The response is parsed again for each field; a missing "code" or "msg"
                    // throws JSONException, which is only logged below.
                    int code = new JSONObject(datas).getInt("code");
                    String msg = new JSONObject(datas).getString("msg");

                    if(code == 1){//返回错误

                        Toast.makeText(mcontext,msg,Toast.LENGTH_SHORT).show();

                    }else if(code==1000){
                        // An expired login clears the stored token, opens the login screen and
                        // closes this one so the user cannot keep using the stale token.
                        Toast.makeText(mcontext,"登录已过期，请重新登录！",Toast.LENGTH_SHORT).show();
                        SpUtil.putString(mcontext,"token",null);
                        startActivity(new Intent(mcontext,LoginActivity.class));
                        finish();
                    }
                    else{
                        // The text "[]" and a JSON null (read back as "null") are treated as
                        // empty; any other empty form goes through Gson and adds nothing.
                        String income_detail = new JSONObject(datas).getString("data");
                        if(income_detail==null||income_detail.equals("[]")||income_detail.equals("null")){//未查到数据
                            if(pages==1){

                                // Nothing on the first page: the loading view shows its no-data
                                // state and the transfer button is hidden.
                                mloadingView.setStatue(6);//没数据统一样式

                                ChargetobalanceButton.setVisibility(View.INVISIBLE);//隐藏充入余额按钮
                            }else{
                                // On a later page nothing is added and page is not advanced, so
                                // the next tap asks for the same page again.
                                Toast.makeText(mcontext,"没有更多收益",Toast.LENGTH_SHORT).show();
                            }
                        }else{

                            // Example: page 1 returns records, so page becomes 2 and the next tap
                            // on togetmore calls initData(2).
                            page = pages + 1;
                            mloadingView.setStatue(4);

                            ChargetobalanceButton.setVisibility(View.VISIBLE);//显示充入余额按钮

                            // The TypeToken keeps the element type, so Gson builds IncomeDetail
                            // objects rather than generic maps.
                            List<IncomeDetail> incomeDetailList = new Gson().fromJson(income_detail,
                                    new TypeToken<ArrayList<IncomeDetail>>(){}.getType());
                            // Clearing on page 1 keeps the reload from onResume from appending a
                            // second copy of the records.
                            if(pages==1){//第一页重新加载时清空旧数据
                                incomeDetails.clear();
                            }
                            incomeDetails.addAll(incomeDetailList);

                            // A new adapter over the whole accumulated list is set on every
                            // successful page, so all rows are rebuilt each time.
                            incomdetaillist.setAdapter(new CommonAdapter<IncomeDetail>(MyIncomeActivity.this,
                                    R.layout.item_icomedetail,incomeDetails) {
                                @Override
                                protected void convert(ViewHolder viewHolder, IncomeDetail item, int position) {
                                    // Types 0 and 3 show the plain amount in C5, and types 1 and 2
                                    // show it with a leading minus in colorAccent; any other type
                                    // sets neither the amount nor the label.
                                    switch (item.getType()){
                                        case 0://分享
                                            viewHolder.setText(R.id.icome_usemoney,item.getProfit()+"元");
                                            viewHolder.setTextColor(R.id.icome_usemoney,getResources().getColor(R.color.C5));
                                            viewHolder.setText(R.id.icome_useway,"分享获取");
                                            break;
                                        case 1://充余额
                                            viewHolder.setText(R.id.icome_usemoney,"-"+item.getProfit()+"元");
                                            viewHolder.setTextColor(R.id.icome_usemoney,getResources().getColor(R.color.colorAccent));
                                            viewHolder.setText(R.id.icome_useway,"转入余额");
                                            break;
                                        case 2://转出
                                            viewHolder.setText(R.id.icome_usemoney,"-"+item.getProfit()+"元");
                                            viewHolder.setTextColor(R.id.icome_usemoney,getResources().getColor(R.color.colorAccent));
                                            viewHolder.setText(R.id.icome_useway,"提现 ");
                                            break;
                                        case 3://提现失败
                                            viewHolder.setText(R.id.icome_usemoney,item.getProfit()+"元");
                                            viewHolder.setTextColor(R.id.icome_usemoney,getResources().getColor(R.color.C5));
                                            viewHolder.setText(R.id.icome_useway,"提现失败");
                                            break;

                                    }
                                    // createtime is concatenated into a string, so a null value
                                    // reaches stampToDate as "null" and shows an empty date.
                                    viewHolder.setText(R.id.icome_usetime,stampToDate(""+item.getCreatetime()));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // On a network failure the list and page stay as they were.
                Toast.makeText(mcontext,"网络错误！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 标题栏
     */
    private void initTitleView(){
        titleView = (TitleView) findViewById(R.id.income_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("我的收益");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        titleView.setRightText("提现");
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When profit is exactly "0.00" the user stays here; otherwise WithDrawActivity
                // receives the current totalincome under "income_money".
                if("0.00".equals(totalincome)){
                    Toast.makeText(mcontext,"暂无可用收益金额,无法提现！",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(MyIncomeActivity.this,WithDrawActivity.class)
                            .putExtra("income_money",totalincome));
                }
            }
        });
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 初始化布局
     */
    private void initView(){
        mloadingView = (LoadingView) findViewById(R.id.income_loadingview);
        incomeValue = (TextView) findViewById(R.id.income_value);
        ChargetobalanceButton = (Button) findViewById(R.id.Chargetobalance_button);
        togetmore = (TextView) findViewById(R.id.togetmore);
        incomdetaillist = (ListView) findViewById(R.id.incomedetail_lv);

        // Both clicks go to this activity's onClick, which switches on the view id.
        togetmore.setOnClickListener(this);
        ChargetobalanceButton.setOnClickListener(this);

        // Shows the intent value until a refresh by getinfo replaces it.
        incomeValue.setText(totalincome);

    }

    @Override
    protected void onDestroy() {
        // Drops this screen's outstanding ViseHttp requests, tagged "1", "getinfo" and "3", before
        // the activity is torn down; the wallet's refresh goes on.
        ViseHttp.cancelTag("1");
        ViseHttp.cancelTag("getinfo");
        ViseHttp.cancelTag("3");
        super.onDestroy();
    }

    /**把时间戳转为时间*/
    public static  String stampToDate(String s){
        // Expects seconds since the epoch: appending "000" turns it into milliseconds, which are
        // formatted in the device's default time zone as "yyyy.MM.dd".
        String res;
        String PATTERN = "yyyy.MM.dd";
        // Null, empty or "null" input gives an empty string instead of a date.
        if (s==null||s.isEmpty()||s.equals("null")){
            res = "";
        }else{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN);
            // Input that is not a whole number throws NumberFormatException, which this method
            // does not catch.
            long lt = new Long(s+"000");
            Date date = new Date(lt);
            res = simpleDateFormat.format(date);
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Transfers the whole profit total to the balance.
            case R.id.Chargetobalance_button://充入

                profitToMoney();
                break;
            case R.id.togetmore://查看更多

                // Loads the page after the last one that returned records.
                initData(page);
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getinfo() {
        // Refreshes totalincome and the amount on screen; the list is not redrawn here.
        ViseHttp.POST("user/index")
                .tag("getinfo")
                .addForm("token",user_token)
                .request(new ACallback<String>() {
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.i("访问错误", errMsg);
                    }
                    @Override
                    public void onSuccess(String data) {
                        Log.i("user/index/用户信息/接口数据", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");
                            // Every code other than 1, including 1000, is read as success and
                            // parsed as user info.
                            if (code == 1) {//返回错误
                                Toast.makeText(MyIncomeActivity.this,msg,Toast.LENGTH_SHORT).show();
                            } else  {
                                // If data or userinfo is missing, JSONException is logged and
                                // totalincome keeps its old value.
                                JSONObject dataobject = new JSONObject(data).getJSONObject("data");
                                JSONObject userinfo = dataobject.getJSONObject("userinfo");
                                totalincome = userinfo.getString("profit");
                                incomeValue.setText(totalincome);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * 收益充入账户
     */
    private void profitToMoney(){
        // Blocks the request when profit reads exactly "0.00".
        if(totalincome.equals("0.00")){
            Toast.makeText(mcontext,"暂无收益金额,无法充入余额！",Toast.LENGTH_SHORT).show();
            return;
        }
        ViseHttp.POST("user/profitToMoney").tag("3")
                .addParam("token",user_token)
                .addParam("profit",totalincome)
                .request(new ACallback<String>() {
            @Override
            public void onSuccess(String datas) {
                Log.e("提取收益",""+datas);
                try {
                    int code = new JSONObject(datas).getInt("code");
                    String msg = new JSONObject(datas).getString("msg");

                    if(code == 1){//返回错误

                        Toast.makeText(mcontext,msg,Toast.LENGTH_SHORT).show();

                    }else if(code ==1000){
                        Toast.makeText(mcontext,"登录已过期，请重新登录！",Toast.LENGTH_SHORT).show();
                        SpUtil.putString(mcontext,"token",null);
                        startActivity(new Intent(mcontext,LoginActivity.class));
                        finish();
                    }else{//收益充入成功

                        // On success the server's message is shown and the screen closes; the new
                        // total appears the next time the screen is opened.
                        Toast.makeText(mcontext,msg,Toast.LENGTH_SHORT).show();

                        finish();

                    }
                } catch (Exception e) {
                    // Catches any exception thrown while reading the response, not only
                    // JSONException.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mcontext,"网络错误！",Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onResume() {
        // Runs on first start too, right after onCreate, and again whenever the user returns, for
        // example from WithDrawActivity.
        getinfo();//最新界面信息
        // Resetting to 1 makes initData clear incomeDetails and rebuild the list from the first
        // page.
        page =1;
        initData(page);//初始化数据
        super.onResume();
    }
}
