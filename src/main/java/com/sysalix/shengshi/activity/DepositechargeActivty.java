/*
 * Shows the deposit top-up screen and takes the user from picking an amount to starting a WeChat
 * or Alipay payment. The biz_type extra, read once in onCreate, picks the setup in initView. With
 * "1" the battery-type grid is hidden and a fixed lease amount is fetched. With "2" battery types
 * are loaded into the grid, and a grid tap records the chosen type_id and its deposit. The
 * recharge button posts an order request whose pay_type follows the ispaywithzfb flag, then hands
 * the reply to the WeChat SDK or to zhifuPay. Alipay results come back through mHandler on the
 * main thread.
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
import com.sysalix.shengshi.adapter.BaTypeAdapterAdapter;
import com.sysalix.shengshi.alipay.PayResult;
import com.sysalix.shengshi.bean.BaType;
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
 * desc : 押金充值页面
 */

public class DepositechargeActivty extends BaseActivity implements View.OnClickListener {
    private TitleView rechargeTitle;
    /**
     * isele holds the biz_type extra, while user_token and ad_code are read from SpUtil storage.
     * All three are sent with every request this screen makes.
     */
    private String isele, user_token, ad_code;
    private LinearLayout ReEletype;//电池类型父布局
    private MyGridView RechargeDepos;//电池类型
    private RelativeLayout playwithWX, playwithZFB;//微信和支付宝支付方式布局
    private ImageView iswxpay, iszhifubapay;//微信和支付宝是否选择
    private Button RechargeButton;//充值
    /**
     * Starts false, so the order is sent with pay_type "wx" unless the user taps the Alipay row
     * first.
     */
    private boolean ispaywithzfb;
    private List<BaType> baTypes = new ArrayList<>();
    private BaTypeAdapterAdapter baTypeAdapter;
    private TextView chargeXieyi, chargeXieyiText, amount;
    /**
     * type_id is set only by a grid tap and is sent only when biz_type is "2".
     */
    private String type_id, str_amount;

    /**
     * The steps run in order because initView branches on isele and registers click listeners that
     * read user_token and ad_code. Those values must be loaded before initView runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depositrecharge);
        isele = getIntent().getStringExtra("biz_type");
        // Keeps the current biz_type in SpUtil storage under the key "paybizid", outside this
        // activity's intent.
        SpUtil.putString(this,"paybizid",isele);
        user_token = SpUtil.getString(getApplicationContext(), "token");
        ad_code = SpUtil.getString(getApplicationContext(), "ad_code");
        initTitleView();
        initView();
        initListen();
    }

    /**
     * A grid tap marks the cell as selected in the adapter, shows that type's deposit and stores
     * its type_id. For example, tapping a type with deposit 300 and type_id 5 shows "300元" and
     * sets type_id to "5".
     */
    private void initListen() {
        RechargeDepos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                baTypeAdapter.setSeclection(i);
                baTypeAdapter.notifyDataSetChanged();
                amount.setText(baTypes.get(i).getDeposit()+"元");
                // Concatenating with "" turns the numeric id into the string the order request map
                // needs.
                type_id = baTypes.get(i).getType_id()+"";
            }
        });
    }

    private void initTitleView() {
        rechargeTitle = findViewById(R.id.depositrecharge_title);
        rechargeTitle.setLeftBtnImageRes(R.mipmap.title_back);
        rechargeTitle.setTitleText("押金充值");
        rechargeTitle.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        rechargeTitle.setRightBtnVisibility(false);
        rechargeTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Finds the views, wires the three clickable views to onClick, then loads data according to
     * biz_type. Any value other than "1" or "2" leaves the amount and the grid empty.
     */
    private void initView() {
        ReEletype = findViewById(R.id.Re_eletype);
        RechargeDepos = findViewById(R.id.Recharge_depos);
        playwithWX = findViewById(R.id.playwithWX);
        iswxpay = findViewById(R.id.iswxpay);
        playwithZFB = findViewById(R.id.playwithZFB);
        iszhifubapay = findViewById(R.id.iszhifubapay);
        RechargeButton = findViewById(R.id.Recharge_button);
        amount = findViewById(R.id.amount);
        playwithWX.setOnClickListener(this);
        playwithZFB.setOnClickListener(this);
        RechargeButton.setOnClickListener(this);
        // equals is called on isele, so the activity needs a non-null biz_type extra.
        if (isele.equals("1")) {
            ReEletype.setVisibility(View.GONE);
            ViseHttp.GET("order/getDeposit")
                    .addParam("token", user_token)
                    .addParam("ad_code", ad_code)
                    .addParam("biz_type", isele)
                    .tag("getDeviceType")
                    .request(new ACallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.e("获取租金成功", data);
                            try {
                                // The reply is parsed again for each field. A code of 1 is treated
                                // as an error whose msg is shown, and any other code as success.
                                int code = new JSONObject(data).getInt("code");
                                String msg = new JSONObject(data).getString("msg");
                                if(code==1){
                                    Toast.makeText(DepositechargeActivty.this,msg,Toast.LENGTH_SHORT).show();
                                }else {
                                    // This local hides the field of the same name, so only the
                                    // amount text is updated.
                                    String str_amount = new JSONObject(data).getJSONObject("data").getString("lease");
                                    amount.setText(str_amount+"元");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            Log.e("获取租金失败", errMsg);
                        }
                    });
        } else if (isele.equals("2")) {
            // Unlike the lease request, this call sends no biz_type.
            ViseHttp.GET("order/getDeviceType")
                    .addParam("token", user_token)
                    .addParam("ad_code", ad_code)
                    .tag("getDeviceType")
                    .request(new ACallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.e("获取电池类型成功", data);
                            try {
                                int code = new JSONObject(data).getInt("code");
                                String msg = new JSONObject(data).getString("msg");
                                if (code == 1) {
                                    Toast.makeText(DepositechargeActivty.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    String type = new JSONObject(data).getString("data");
                                    // Gson turns the "data" array text into an ArrayList of
                                    // BaType, and baTypes now points to this new list.
                                    baTypes = new Gson().fromJson(type, new TypeToken<ArrayList<BaType>>() {
                                    }.getType());
                                    Log.e("sssss",baTypes.toString());
                                    // The adapter is built and attached only on the first
                                    // successful reply.
                                    if (baTypeAdapter == null) {
                                        baTypeAdapter = new BaTypeAdapterAdapter(DepositechargeActivty.this, baTypes);
                                        RechargeDepos.setAdapter(baTypeAdapter);
                                    } else {
                                        baTypeAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            Log.e("获取电池类型失败", errMsg);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Recharge_button://去充值
                    // The order parameters are token, biz_type, pay_type and ad_code, plus type_id
                    // when biz_type is "2"; with no battery type tapped yet the user is asked for one.
                    if (isele.equals("2") && type_id == null) {
                        Toast.makeText(DepositechargeActivty.this, "请选择电池型号", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("token", user_token);
                    hashMap.put("biz_type", isele);
                    // The branch follows the last payment row tapped. With no tap, "wx" is sent.
                    if (ispaywithzfb) {
                        hashMap.put("pay_type", "zfb");
                    } else {
                        hashMap.put("pay_type", "wx");
                    }
                    hashMap.put("ad_code", ad_code);
                    if (isele.equals("2")) {
                        hashMap.put("type_id", type_id);
                    }
                    // 日志中不输出token
                    HashMap<String, String> loggedParams = new HashMap<>(hashMap);
                    loggedParams.remove("token");
                    Log.e("押金充值",loggedParams.toString());
                    ViseHttp.POST("order/getDepositOrder")
                            .addParams(hashMap)
                            .request(new ACallback<String>() {
                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Log.e("访问失败哦", errMsg);
                                    Toast.makeText(DepositechargeActivty.this, "网络错误", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(String data) {
                                    Log.e("获得订单号", data);
                                    try {
                                        int code = new JSONObject(data).getInt("code");
                                        String msg = new JSONObject(data).getString("msg");
                                        // Same convention as the other requests: code 1 carries an
                                        // error message, and anything else carries the order data.
                                        if (code == 1) {
                                            Toast.makeText(DepositechargeActivty.this, msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // For Alipay the whole "data" value, read as a string,
                                            // is the order string passed straight to payV2.
                                            String order = new JSONObject(data).getString("data");
                                            Log.e("order", "" + order.toString());
                                            if (ispaywithzfb) {
                                                zhifuPay(order);
                                            } else {
                                                // For WeChat, "data" must be an object with these
                                                // seven keys. A missing key throws JSONException and
                                                // no payment starts.
                                                JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                                                String mch_id = jsonObject.getString("mch_id");
                                                String prepay_id = jsonObject.getString("prepay_id");
                                                String nonce_str = jsonObject.getString("nonce_str");
                                                String time_stamp = jsonObject.getString("time_stamp");
                                                String package_value = jsonObject.getString("package_value");
                                                String APPID = jsonObject.getString("appid");
                                                String sign = jsonObject.getString("sign");
                                                String  APP_ID = "YOUR_WECHAT_APP_ID";   //填写申请到的AppID
                                                // The API object is registered with the local
                                                // APP_ID, while the request carries the appid
                                                // returned by the server.
                                                IWXAPI mWxApi = WXAPIFactory.createWXAPI(DepositechargeActivty.this, APP_ID, true);
                                                mWxApi.registerApp(APP_ID);
                                                PayReq req = new PayReq();// 调起微信支付的方法
                                                req.appId = APPID;// 微信appid
                                                req.partnerId = mch_id;// 商家id
                                                req.prepayId = prepay_id;// 预支付交易会话ID
                                                req.nonceStr = nonce_str;// 随机字符串
                                                req.timeStamp = time_stamp;// 时间戳
                                                req.packageValue = package_value;// 扩展字段
                                                req.sign = sign;// 签名
                                                mWxApi.sendReq(req);//向微信发起支付
                                                // Records "2" under the key "wxpay" right after the
                                                // request is handed to WeChat. No WeChat result is
                                                // handled in this class.
                                                SpUtil.putString(getApplicationContext(),"wxpay","2");
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                break;
            case R.id.playwithWX://微信支付
                iswxpay.setVisibility(View.VISIBLE);
                iszhifubapay.setVisibility(View.INVISIBLE);
                ispaywithzfb = false;
                break;
            case R.id.playwithZFB://支付宝支付
                iswxpay.setVisibility(View.INVISIBLE);
                iszhifubapay.setVisibility(View.VISIBLE);
                ispaywithzfb = true;
                break;
        }
    }

    /**
     * The field initializer runs while the activity is built on the main thread, so the handler is
     * tied to the main looper. That lets payment results show Toasts and start activities.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only messages tagged SDK_PAY_FLAG are handled, and zhifuPay is the only sender.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>)
                            msg.obj);
                    // The result text is read but not used afterwards, and only the status decides
                    // the outcome.
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("支付结果是",resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DepositechargeActivty.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // A successful payment opens CaptureActivity and closes this screen.
                        startActivity(new Intent(DepositechargeActivty.this,CaptureActivity.class));
                        finish();
                    }else if(TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(DepositechargeActivty.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(DepositechargeActivty.this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(DepositechargeActivty.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new background thread. Its result
     * map is sent as a Message to mHandler, which reads it on the main thread.
     */
    private void zhifuPay(final String data) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(DepositechargeActivty.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());
                // what identifies the message type for handleMessage, and obj carries the result
                // map that PayResult unpacks.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The value is fixed when the field is declared, so Java treats it as a constant even though
     * it appears after its uses. That is why it works as a switch case label.
     */
    private final int SDK_PAY_FLAG = 1;


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ViseHttp.cancelAll stops requests still in flight, so their callbacks do not update views
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViseHttp.cancelAll();
    }
}
