/*
 * Tops up the user's balance by one of four fixed amounts, paid through Alipay or WeChat. At
 * creation the amounts are put into a grid. A tap stores the chosen amount in payhowmuch, and the
 * payment rows set ispaywithzfb. The recharge button posts token, amount and paytype to
 * user/recharge. The paytype in the reply decides the route: "zfb" sends orderString to the Alipay
 * PayTask on a background thread, whose result returns through mHandler, and anything else builds
 * a WeChat PayReq from the nested order object. A successful Alipay payment closes the screen.
 */
package com.sysalix.shengshi.activity;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.RechageAdapter;
import com.sysalix.shengshi.alipay.PayResult;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both payment rows and the recharge button.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private RelativeLayout playwithWX,playwithZFB;
    private TextView chargeXieyiText;
    private ImageView iswxpay,iszhifubapay;
    /**
     * Stays false until the Alipay row is tapped, so "wx" is sent by default.
     */
    private boolean ispaywithzfb;
    private MyGridView rechagergride;
    private Button RechargeButton;
    private RechageAdapter rechageAdapter;
    private String user_token;
    private TextView chepaiText,chepai,chargeXieyi;
    /**
     * The offered amounts, sent unchanged as the amount parameter; their order is the grid order.
     */
    private String[] rechargeAmounts={"10","30","50","100"};
    /**
     * Always true here, so initData always fills the grid.
     */
    private boolean isschool=true;
    /**
     * The amount of the last tapped cell; null until a cell is tapped.
     */
    String payhowmuch;
    /**
     * The list handed to the adapter; its positions match rechargeAmounts.
     */
    ArrayList<String> strings=new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        user_token= SpUtil.getString(getApplicationContext(),"token");
        initTitle();
        // initView must run before initData and initListen, because both use the grid it looks up.
        initView();
        initData();
        initListen();
    }

    private void initListen() {
        rechagergride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                rechageAdapter.setSeclection(i);
                rechageAdapter.notifyDataSetChanged();
                // Example: tapping the second cell selects position 1 and sets payhowmuch to "30".
                payhowmuch=strings.get(i);
            }
        });
    }

    private void initData() {
        if (isschool){
            // Copies the array in order, so the grid shows 10, 30, 50, 100.
            for (int i=0;i<rechargeAmounts.length;i++){
                strings.add(rechargeAmounts[i]);
            }
            Log.e("______",strings.size()+"");
            rechageAdapter=new RechageAdapter(this,strings);
            rechagergride.setAdapter(rechageAdapter);
        }


    }

    private void initTitle() {
        titleView=(TitleView)findViewById(R.id.recharge_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("充值");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        // The back button only closes the screen.
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        rechagergride=(MyGridView)findViewById(R.id.Recharge_howmuch);
        playwithWX=(RelativeLayout)findViewById(R.id.playwithWX);
        iswxpay=(ImageView)findViewById(R.id.iswxpay);
        playwithZFB=(RelativeLayout)findViewById(R.id.playwithZFB);
        iszhifubapay=(ImageView)findViewById(R.id.iszhifubapay);
        RechargeButton=(Button)findViewById(R.id.Recharge_button);
        playwithWX.setOnClickListener(this);
        playwithZFB.setOnClickListener(this);
        RechargeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The rows are exclusive: one shows its check mark, the other hides it, and
            // ispaywithzfb follows.
            case R.id.playwithWX:iswxpay.setVisibility(View.VISIBLE);iszhifubapay.setVisibility(View.INVISIBLE);ispaywithzfb=false;break;
            case R.id.playwithZFB:iswxpay.setVisibility(View.INVISIBLE);iszhifubapay.setVisibility(View.VISIBLE);ispaywithzfb=true;break;
            case R.id.Recharge_button:
                // Nothing is sent until an amount is chosen in the grid.
                if (payhowmuch==null){
                    Toast.makeText(RechargeActivity.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                Map<String,String> params= new HashMap<>();
                params.put("token", user_token);
                // Unlike the deposit screen, the method key here is paytype rather than pay_type.
                params.put("amount",payhowmuch);
                if (ispaywithzfb){//给与支付方式
                    params.put("paytype", "zfb");
                }else {
                    params.put("paytype", "wx");
                }
                // 日志中不输出token
                Map<String,String> logParams=new HashMap<>(params);
                // Removing the token from the copy keeps it in params.
                logParams.remove("token");
                Log.e("余额",logParams.toString());
                ViseHttp.POST("user/recharge")
                        .addParams(params)
                        .request(new ACallback<String>() {
                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败哦",errMsg);
                            }

                            @Override
                            public void onSuccess(String data) {
                                Log.e("获得订单号",data);
                                try {
                                    int code=new JSONObject(data).getInt("code");
                                    String msg=new JSONObject(data).getString("msg");
                                    // A code of 1 shows msg; any other code is taken as an order
                                    // carrying a data object.
                                    if (code==1){
                                        Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }else{
                                        JSONObject order =new JSONObject(data).getJSONObject("data");
                                        Log.e("order",""+order.toString());
                                        // The branch follows the paytype echoed back by the
                                        // server, not ispaywithzfb, so the server's answer decides
                                        // which SDK opens.
                                        String paytype=order.getString("paytype");
                                        if(paytype.equals("zfb")){
                                            String orderString=order.getString("orderString");
                                            String order_num=order.getString("order_num");
                                            zhifuPay(orderString);
                                        }
                                        else{
                                            // The WeChat fields sit one level deeper, under
                                            // data.order. A missing field throws JSONException,
                                            // and nothing is sent.
                                            String partnerId =order.getJSONObject("order").getString("mch_id");
                                            String prepayId =order.getJSONObject("order").getString("prepay_id");
                                            String nonceStr =order.getJSONObject("order").getString("nonce_str");
                                            String timeStamp =order.getJSONObject("order").getString("time_stamp");
                                            String packageValue =order.getJSONObject("order").getString("package_value");
                                            String APPID =order.getJSONObject("order").getString("appid");
                                            String sign =order.getJSONObject("order").getString("sign");
                                            // sendReq returns right after handing off to WeChat;
                                            // this activity gets no result from it.
                                            IWXAPI mWxApi = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WX_APP_ID", true);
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
                                            // Stores "1" under wxpay, where the deposit screen
                                            // stores "3".
                                            SpUtil.putString(getApplicationContext(),"wxpay","1");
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
     * The message code that marks Alipay results posted to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status 9000 closes the screen; no other activity is opened.
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Every status other than 9000 only shows a toast and keeps the screen
                        // open for another try.
                        Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 交易已经取消
                        Toast.makeText(RechargeActivity.this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks, so it runs on a new thread; the result map is posted back as an SDK_PAY_FLAG
     * message for mHandler.
     */
    private void zhifuPay(final String data) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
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
