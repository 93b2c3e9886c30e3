/*
 * Lets the user choose a price option for one device and business type, then pay for it through
 * Alipay or WeChat. On creation it reads the biz_type and deviceid extras and loads the price list
 * and device details from order/getPrice. Tapping a grid cell records that option's attr_id. The
 * recharge button posts token, biz_type, deviceid, attr_id and pay_type to order/getOrder. For
 * Alipay, the reply goes to PayTask on a background thread, and the result comes back to the main
 * thread through mHandler; for WeChat, the reply becomes a PayReq. A successful Alipay payment
 * opens UnlockActivity with the device id and closes this screen.
 */
package com.sysalix.shengshi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.PriceAdapter;
import com.sysalix.shengshi.alipay.PayResult;
import com.sysalix.shengshi.bean.PriceBean;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.MyGridView;
import com.sysalix.shengshi.view.TitleView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two payment-method rows and the recharge button, and tells
 * them apart by view id.
 */
public class PricechargeActivty extends BaseActivity implements View.OnClickListener{
    private TitleView rechargeTitle;
    private LinearLayout ReEletype;
    private RelativeLayout playwithWX,playwithZFB;
    private ImageView iswxpay,iszhifubapay;
    /**
     * Stays false until the Alipay row is tapped, so "wx" is the pay_type sent when the user never
     * picks a method.
     */
    private boolean ispaywithzfb;
    /**
     * Replaced by a new list each time order/getPrice succeeds; grid click positions index
     * straight into it.
     */
    private List<PriceBean> priceBeans=new ArrayList<>();//价格的集合
    private MyGridView RechargeDepos;
    private Button RechargeButton;
    private PriceAdapter priceAdapter;
    /**
     * isele holds the biz_type extra. device_id starts as the deviceid extra and is overwritten by
     * the value the price response returns.
     */
    private String user_token,isele,device_id;
    private TextView amount,typenametext,chargeXieyi,chargeXieyiText;
    /**
     * The attr_id of the tapped price option, as a string. It stays null until a cell is tapped,
     * and the order is not sent before.
     */
    private String attr_id;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricerecharge);
        // The extras must be read before initView, because the price request issued there sends
        // them.
        isele=getIntent().getStringExtra("biz_type");
        user_token= SpUtil.getString(getApplicationContext(),"token");
        device_id=getIntent().getStringExtra("deviceid");
        // biz_type is also written to shared preferences under the key isele, so it outlives this
        // activity.
        SpUtil.putString(this,"isele",isele);
        // Order matters: initListen attaches to RechargeDepos, which initView looks up.
        initTitleView();
        initView();
        initListen();
    }

    private void initListen() {
        RechargeDepos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid and priceBeans must stay in the same order. Example: tapping the third
                // cell highlights position 2 and takes attr_id from priceBeans.get(2).
                priceAdapter.setSeclection(i);
                priceAdapter.notifyDataSetChanged();
                attr_id=priceBeans.get(i).getAttr_id()+"";
            }
        });
    }

    private void initTitleView() {
        rechargeTitle=(TitleView)findViewById(R.id.pricerecharge_title);
        rechargeTitle.setLeftBtnImageRes(R.mipmap.title_back);
        rechargeTitle.setTitleText("充值");
        rechargeTitle.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        rechargeTitle.setRightBtnVisibility(false);
        // The back button only closes the screen and returns no result.
        rechargeTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        ReEletype=(LinearLayout)findViewById(R.id.Re_eletype);
        RechargeDepos=(MyGridView)findViewById(R.id.Recharge_depos);
        playwithWX=(RelativeLayout)findViewById(R.id.playwithWX);
        iswxpay=(ImageView)findViewById(R.id.iswxpay);
        playwithZFB=(RelativeLayout)findViewById(R.id.playwithZFB);
        iszhifubapay=(ImageView)findViewById(R.id.iszhifubapay);
        RechargeButton=(Button)findViewById(R.id.Recharge_button);
        amount=(TextView)findViewById(R.id.amount);
        typenametext=(TextView)findViewById(R.id.typename_text);
        // All three views route to onClick below.
        playwithWX.setOnClickListener(this);
        playwithZFB.setOnClickListener(this);
        RechargeButton.setOnClickListener(this);
        // The request is asynchronous, so the text views bound above must already exist when the
        // callback fills them.
        ViseHttp.GET("order/getPrice")
                .addParam("token", user_token)//用户token
                .addParam("deviceid",device_id)//设备id
                .addParam("biz_type",isele)
                .addParam("type","1")
                .tag("getDeviceType")
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("获取Price成功",data);
                        try {
                            // A code of 1 is a server-side failure whose msg is shown as a toast;
                            // any other code is read as success carrying a data object.
                            int code=new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            if (code==1){
                                Toast.makeText(PricechargeActivty.this, msg, Toast.LENGTH_SHORT).show();
                            }else{
                                // data.price is read as the text of a JSON array of price options,
                                // and data.info describes the device. A missing key throws and
                                // lands in the catch below, which leaves the screen unfilled.
                                String type =new JSONObject(data).getJSONObject("data").getString("price");
                                String biztype =new JSONObject(data).getJSONObject("data").getJSONObject("info").getString("biz_type");
                                String type_name =new JSONObject(data).getJSONObject("data").getJSONObject("info").getString("type_name");
                                String plate =new JSONObject(data).getJSONObject("data").getJSONObject("info").getString("plate");
                                // From here on, the server's deviceid is what the order request
                                // and the UnlockActivity intent use.
                                device_id=new JSONObject(data).getJSONObject("data").getJSONObject("info").getString("deviceid");
                                // A biz_type of "1" labels the row as a plate number and shows
                                // plate; every other value shows the battery type name.
                                if (biztype.equals("1")){
                                    typenametext.setText("车牌号");
                                    amount.setText(plate);
                                }else{
                                    typenametext.setText("电池型号");
                                    amount.setText(type_name);
                                }
                                // Gson parses the price text into a new ArrayList of PriceBean,
                                // which replaces the old list.
                                priceBeans=new Gson().fromJson(type, new TypeToken<ArrayList<PriceBean>>(){}.getType());
                                Log.e("sssss", priceBeans.toString());
                                if (priceAdapter!=null){
                                    priceAdapter.notifyDataSetChanged();
                                }else{
                                    priceAdapter=new PriceAdapter(PricechargeActivty.this,priceBeans);
                                    RechargeDepos.setAdapter(priceAdapter);
                                }

                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // On failure the error is only logged and the screen stays without prices.
                        Log.e("获取电池类型失败",errMsg);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The payment rows are exclusive: each shows its own check mark, hides the other one
            // and sets ispaywithzfb.
            case R.id.playwithWX:iswxpay.setVisibility(View.VISIBLE);iszhifubapay.setVisibility(View.INVISIBLE);ispaywithzfb=false;break;
            case R.id.playwithZFB:iswxpay.setVisibility(View.INVISIBLE);iszhifubapay.setVisibility(View.VISIBLE);ispaywithzfb=true;break;
            case R.id.Recharge_button:
                // token and biz_type come from creation, device_id as the price response last set
                // it, and attr_id from the last grid tap; with no tap yet the user is asked for one.
                if (attr_id==null){
                    Toast.makeText(PricechargeActivty.this, "请选择租用套餐", Toast.LENGTH_SHORT).show();
                    break;
                }
                Map<String,String> params= new HashMap<>();
                params.put("token", user_token);
                params.put("biz_type",isele);
                params.put("deviceid",device_id);//设备id
                params.put("attr_id",attr_id);
                if (ispaywithzfb){//给与支付方式
                    params.put("pay_type", "zfb");
                }else {
                    params.put("pay_type", "wx");
                }
                // 日志中不输出token
                Map<String,String> logParams=new HashMap<>(params);
                // The removal works on a copy, so params still carries the token to the server.
                logParams.remove("token");
                Log.e("押金充值",logParams.toString());
                // The shape of the order reply depends on the pay_type that was sent.
                ViseHttp.POST("order/getOrder")
                        .addParams(params)
                        .request(new ACallback<String>() {
                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败哦",errMsg);
                                Toast.makeText(PricechargeActivty.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String data) {
                                Log.e("获得订单号",data);
                                try {
                                    int code=new JSONObject(data).getInt("code");
                                    String msg=new JSONObject(data).getString("msg");
                                    // The same code rule applies here: 1 shows msg, and anything
                                    // else is treated as a created order.
                                    if (code==1){
                                        Toast.makeText(PricechargeActivty.this, msg, Toast.LENGTH_SHORT).show();
                                    }else{
                                        // For Alipay, data is an order string passed unchanged to
                                        // the SDK. For WeChat, data is an object holding the
                                        // fields a PayReq needs.
                                        String order=new JSONObject(data).getString("data");
                                        Log.e("order",""+order.toString());
                                        if(ispaywithzfb){
                                            zhifuPay(order);
                                        }else{
                                            // Each field is copied unchanged into the PayReq. A
                                            // missing one throws JSONException, and nothing is
                                            // sent.
                                            JSONObject order1=new JSONObject(data).getJSONObject("data");
                                            String partnerId =order1.getString("mch_id");
                                            String prepayId =order1.getString("prepay_id");
                                            String nonceStr =order1.getString("nonce_str");
                                            String timeStamp =order1.getString("time_stamp");
                                            String packageValue =order1.getString("package_value");
                                            String APPID =order1.getString("appid");
                                            String sign =order1.getString("sign");
                                            // sendReq hands the request to the WeChat app and
                                            // returns; this activity gets no payment result back
                                            // from it.
                                            IWXAPI mWxApi = WXAPIFactory.createWXAPI(PricechargeActivty.this, "YOUR_WX_APP_ID", true);
                                            mWxApi.registerApp("YOUR_WX_APP_ID");
                                            PayReq req = new PayReq();
                                            req.appId = APPID;
                                            req.partnerId = partnerId;
                                            req.prepayId = prepayId;
                                            req.nonceStr = nonceStr;
                                            req.timeStamp = timeStamp;
                                            req.packageValue = packageValue;
                                            req.sign = sign;
                                            mWxApi.sendReq(req);
                                            // "3" is written under the key wxpay only on the
                                            // WeChat path. The Alipay path reports through
                                            // mHandler instead.
                                            SpUtil.putString(getApplicationContext(),"wxpay","3");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            default:break;
        }
    }
    /**
     * The message code that marks Alipay results posted from the pay thread to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map from payV2; PayResult splits out the resultStatus
                    // that decides the branch.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PricechargeActivty.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // Only status 9000 moves on: UnlockActivity receives the current
                        // device_id, and this screen finishes.
                        startActivity(new Intent(PricechargeActivty.this,UnlockActivity.class).putExtra("deviceid",device_id));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 8000 and every other status only show a toast and leave the screen open.
                        Toast.makeText(PricechargeActivty.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 交易已经取消
                        Toast.makeText(PricechargeActivty.this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(PricechargeActivty.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted back as an SDK_PAY_FLAG message instead of touching views from that thread.
     */
    private void zhifuPay(final String data) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PricechargeActivty.this);
                // true asks the SDK to show its loading indicator while it works.
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
