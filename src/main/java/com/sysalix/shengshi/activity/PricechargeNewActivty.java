/*
 * Runs a recharge screen that fetches price options, the deposit and coupons for one device from
 * the server, lets the user pick a rent option, a coupon and a payment way, then creates an order
 * and pays it. The rent grid, the coupon dialog and the payment-way dialog all write the same
 * fields (centmoney, couponmoney, despoitemoney, attr_id, coupon_id, ispayway), and each
 * recomputes the shown total from them. The recharge button posts those fields to create the
 * order. It passes the response to Alipay on a worker thread, whose result comes back through
 * mHandler, or to the WeChat API. When isforuse is true, the deposit rows are hidden and the
 * deposit is left out of every total.
 */
package com.sysalix.shengshi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.CouponUseAdapter;
import com.sysalix.shengshi.adapter.PriceNewAdapter;
import com.sysalix.shengshi.alipay.PayResult;
import com.sysalix.shengshi.bean.PriceDetail;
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
 * Handles clicks on the coupon row, the payment-way row and the recharge button itself; the grid
 * and the dialogs get their own listeners.
 */
public class PricechargeNewActivty extends BaseActivity implements View.OnClickListener {

    private LinearLayout ReEletype;
    private MyGridView RechargeDepos;
    private RelativeLayout ReUsecoupon;
    private RelativeLayout payway;
    private Button RechargeButton;
    private TitleView pricerechargeTitle;
    private TextView typenameText;
    private TextView amount;
    private TextView depositValue;
    private TextView depositValue_top;
    private TextView recentValue;
    private TextView couponValue;
    private TextView TotalValue;
    private TextView paywayName;
    private String device_id;
    private String biz_type;

    private List<PriceDetail.PriceBean> priceBeans = new ArrayList<>();
    private PriceNewAdapter pricenewAdapter;

    private ArrayList<PriceDetail.CouponBean> couponBeans = new ArrayList<>();
    private ListView usecouponList;
    private Button selectCouponButton;
    private CouponUseAdapter couponUseAdapter;

    /**
     * Selected payment way: 0 WeChat, 1 Alipay, 2 balance. As an int field it starts at 0, so
     * WeChat is used if the payment dialog is never confirmed.
     */
    private int ispayway;
    private Button wayokButton;
    private ImageView iswxpay;
    private ImageView iszhifubapay;
    private ImageView isBalanceapay;
    private RelativeLayout playwithWX;
    private RelativeLayout playwithZFB;
    private RelativeLayout playwitBalance;
    private String user_token;
    /**
     * Holds the same intent extra as biz_type; this copy is the one sent as biz_type when the
     * order is created.
     */
    private String isele;
    private RelativeLayout deposit_Re;
    private RelativeLayout depositvalue_Re;
    /**
     * Id of the chosen price option. It stays null until the first price response or a grid click,
     * and is sent to the price query as it stands.
     */
    private String attr_id;
    /**
     * Rent of the selected price option, parsed from its attr_price text.
     */
    private double centmoney;
    /**
     * Value of the applied coupon; 0 when none is available or "no coupon" is picked.
     */
    private double couponmoney;
    /**
     * Deposit parsed from the last price response; it is only added to totals when isforuse is
     * false.
     */
    private double despoitemoney;
    private String str_amount;
    private String str_couponValue;
    /**
     * Raw JSON text of the coupon array from the last price response. It is null before any
     * response arrives, which the coupon-row click checks.
     */
    private String coupon;
    /**
     * Coupon sent with the order: "" when the server listed none, "0" when the user chose the
     * no-coupon row, otherwise the chosen coupon's id.
     */
    private String coupon_id;
    private String ad_code;
    /**
     * Set once the user taps a grid item, so later price responses keep that choice instead of
     * resetting to the first option.
     */
    private boolean isnotfirst;
    /**
     * When true, the deposit rows are hidden and the deposit is excluded from totals. After an
     * Alipay success the screen just closes instead of opening the unlock screen.
     */
    private boolean isforuse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricerechargenew);
        isele=getIntent().getStringExtra("biz_type");
        user_token = SpUtil.getString(getApplicationContext(), "token");
        device_id = getIntent().getStringExtra("deviceid");
        biz_type = getIntent().getStringExtra("biz_type");
        ad_code=SpUtil.getString(this,"ad_code");
        // Stores both intent values in preferences under "isele" and "biz_type".
        SpUtil.putString(this,"isele",isele);
        SpUtil.putString(this,"biz_type",biz_type);
        isforuse=getIntent().getBooleanExtra("isforuse",false);
        // Views must be found before listeners attach and before togetprice, whose callback writes
        // into them.
        initTitleView();
        initView();
        initListen();
        // The first query goes out with attr_id still null; the response then picks the first
        // option.
        togetprice();
    }

    private void initListen() {



        RechargeDepos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks a manual choice so the togetprice response below does not overwrite it
                // with option 0.
                isnotfirst=true;
                pricenewAdapter.setSeclection(position);
                pricenewAdapter.notifyDataSetChanged();
                recentValue.setText("¥"+priceBeans.get(position).getAttr_price());
                // attr_price must be numeric text, or parseDouble throws here on the UI thread.
                centmoney=Double.parseDouble(priceBeans.get(position).getAttr_price());
                attr_id=priceBeans.get(position).getAttr_id()+"";
                if (isforuse){
                    // The total is a double joined to text, e.g. price 10 and coupon 2 show
                    // "¥8.0"; with deposit 99 the other branch shows "¥107.0".
                    TotalValue.setText("¥"+(centmoney-couponmoney));
                }else{
                    TotalValue.setText("¥"+(despoitemoney+centmoney-couponmoney));
                }
                // Queries again with the new attr_id so the deposit and coupons shown match the
                // chosen option.
                togetprice();
            }
        });


    }

    private void initTitleView() {
        pricerechargeTitle = findViewById(R.id.pricerecharge_title);
        pricerechargeTitle.setLeftBtnImageRes(R.mipmap.title_back);
        pricerechargeTitle.setTitleText("充值");
        pricerechargeTitle.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        pricerechargeTitle.setRightBtnVisibility(false);
        pricerechargeTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        depositValue_top=findViewById(R.id.depositvalue_top);
        pricerechargeTitle = findViewById(R.id.pricerecharge_title);
        typenameText = findViewById(R.id.typename_text);
        amount = findViewById(R.id.amount);
        ReEletype = findViewById(R.id.Re_eletype);
        depositValue = findViewById(R.id.deposit_value);
        recentValue = findViewById(R.id.recent_value);
        RechargeDepos = findViewById(R.id.Recharge_depos);
        deposit_Re = findViewById(R.id.deposit_Re);
        couponValue = findViewById(R.id.coupon_value);
        TotalValue = findViewById(R.id.Total_value);
        ReUsecoupon = findViewById(R.id.Re_usecoupon);
        payway = findViewById(R.id.payway);
        paywayName = findViewById(R.id.payway_name);
        RechargeButton = findViewById(R.id.Recharge_button);
        depositvalue_Re=findViewById(R.id.depositvalue_Re);
        payway.setOnClickListener(this);
        ReUsecoupon.setOnClickListener(this);
        RechargeButton.setOnClickListener(this);

        // Deposit rows are shown or hidden once here, from the intent flag read in onCreate.
        if (isforuse){
            deposit_Re.setVisibility(View.GONE);
            depositvalue_Re.setVisibility(View.GONE);
        }else{

            deposit_Re.setVisibility(View.VISIBLE);
            depositvalue_Re.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fetches price data for the current biz_type, device, attr_id and ad_code and fills the
     * screen. On failure it changes nothing.
     */
    private void togetprice() {
        Log.e("访问参数是",biz_type+"----"+device_id+"----"+attr_id+"----"+ad_code);
        ViseHttp.GET("order/getOrderPrice")
                .addParam("token", user_token)
                .addParam("biz_type", biz_type)
                .addParam("deviceid", device_id)
                .addParam("attr_id", attr_id)
                .addParam("ad_code",ad_code)
                .tag("togetprice")
                .request(new ACallback<String>() {

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("获取押金租金",data);
                        try {
                            // The body is parsed as JSON once per field read. A code of 0 fills
                            // the screen, 1 shows msg and closes, 4001 redirects; any other code
                            // leaves the screen unchanged.
                            int code=new JSONObject(data).getInt("code");
                            String msg=new JSONObject(data).getString("msg");
                            if (code==0){
                                JSONObject pricedetail=new JSONObject(data).getJSONObject("data");
                                String ele_type=pricedetail.getString("type_name");
                                String deviceid=pricedetail.getString("deviceid");
                                String plate=pricedetail.getString("plate");
                                // getString throws JSONException when a key is absent, which the
                                // catch below swallows, abandoning the whole update.
                                String deposit_vaule=pricedetail.getString("deposit");

                                // price and coupon use optString, so a missing key yields ""
                                // instead of an exception.
                                String price=pricedetail.optString("price");
                                coupon=pricedetail.optString("coupon");
                                // Business type "2" shows the battery model label and type_name;
                                // every other type shows the plate label with the device id.
                                if ("2".equals(biz_type)){
                                    typenameText.setText("电池型号");
                                    amount.setText(ele_type);
                                }else{
                                    typenameText.setText("车牌号");
                                    amount.setText(deviceid);
                                }
                                depositValue.setText("¥"+deposit_vaule);
                                depositValue_top.setText("¥"+deposit_vaule);
                                despoitemoney=Double.parseDouble(deposit_vaule);

                                // Only the exact text "[]" counts as no coupons; the total then
                                // subtracts 0.
                                if (coupon.equals("[]")){
                                    couponValue.setText("暂无可用优惠券");
                                    coupon_id="";
                                    str_couponValue="0.00";
                                    couponmoney=Double.parseDouble(str_couponValue);
                                }else{

                                    // With coupons present, the first one in the list is applied
                                    // automatically, e.g. a money of "5" shows "优惠5元" and
                                    // subtracts 5.0.
                                    couponBeans= new Gson().fromJson(coupon,new TypeToken<ArrayList<PriceDetail.CouponBean>>(){}.getType());
                                    str_couponValue=couponBeans.get(0).getMoney();
                                    coupon_id=couponBeans.get(0).getCoupon_id()+"";
                                    couponValue.setText("优惠"+str_couponValue+"元");
                                    couponmoney=Double.parseDouble(str_couponValue);
                                }

                                // priceBeans is refilled from the newly parsed list on every
                                // successful response, so the adapter keeps showing this list.
                                priceBeans.clear();
                                priceBeans.addAll(new Gson().fromJson(price,new TypeToken<ArrayList<PriceDetail.PriceBean>>(){}.getType()));

                                // Only before any user tap does the response select option 0 and
                                // set attr_id from it.
                                if (!isnotfirst){
                                    recentValue.setText("¥"+priceBeans.get(0).getAttr_price());
                                    centmoney=Double.parseDouble(priceBeans.get(0).getAttr_price());
                                    attr_id=priceBeans.get(0).getAttr_id()+"";

                                }
                                // Recomputes the total the same way as the grid click, now with
                                // the fresh deposit and coupon values.
                                if (isforuse){
                                    TotalValue.setText("¥"+(centmoney-couponmoney));
                                }else {
                                    TotalValue.setText("¥"+(despoitemoney+centmoney-couponmoney));}

                                Log.e("sssss",priceBeans.toString());
                                // The adapter is built once on the first success; later responses
                                // only notify it.
                                if (pricenewAdapter==null){
                                    pricenewAdapter=new PriceNewAdapter(PricechargeNewActivty.this,priceBeans);
                                    RechargeDepos.setAdapter(pricenewAdapter);
                                }else{
                                    pricenewAdapter.notifyDataSetChanged();
                                }


                            }else if (code==1){
                                Toast.makeText(PricechargeNewActivty.this,msg,Toast.LENGTH_SHORT).show();
                                finish();
                            }else if (code==4001){
                                Toast.makeText(PricechargeNewActivty.this,"您已经购买或绑定了该设备",Toast.LENGTH_SHORT).show();
                                // Saves this device under "last_deviceid" before switching to
                                // IsUsingNewActivity and closing this screen.
                                SpUtil.putString(getApplicationContext(),"last_deviceid",device_id);
                                startActivity(new Intent(PricechargeNewActivty.this, IsUsingNewActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Re_usecoupon:
                // coupon is null until the first price response, so a tap before then also just
                // shows the toast.
                if (coupon == null || coupon.equals("[]")){
                    Toast.makeText(PricechargeNewActivty.this,"暂无可用优惠券哦",Toast.LENGTH_SHORT).show();
                }else{

                    showusecouponDialog();
                }

                break;
            case R.id.payway:
                showPaywayDialog();
                break;
            case R.id.Recharge_button:
                // Order parameters come from the current shared fields, so the request reflects
                // whatever the user last picked in the grid and dialogs.
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", user_token);
                map.put("biz_type", isele);
                map.put("deviceid", device_id);
                map.put("attr_id", attr_id);
                map.put("coupon_id", coupon_id);
                map.put("ad_code",ad_code);
                // Balance (2) adds no pay_type key to the request.
                if (ispayway == 1) {
                    map.put("pay_type", "zfb");
                } else if (ispayway==0){
                    map.put("pay_type", "wx");
                }else if (ispayway==2){
                }
                // the token is left out of the log
                Map<String, String> logMap = new HashMap<String, String>(map);
                logMap.remove("token");
                Log.e("押金充值",logMap.toString());
                // Creates the order and then starts payment for the chosen way from the response.
                ViseHttp.POST("order/createOrder")
                        .addParams(map)
                        .request(new ACallback<String>() {
                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Log.e("访问失败哦",errMsg);
                                Toast.makeText(PricechargeNewActivty.this, "网络错误", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String data) {
                                Log.e("获得订单号",data);

                                try {
                                    int code=new JSONObject(data).getInt("code");
                                    String msg=new JSONObject(data).getString("msg");
                                    // Code 1 shows the server message; every other code is treated
                                    // as a created order.
                                    if (code==1){
                                        Toast.makeText(PricechargeNewActivty.this,msg,Toast.LENGTH_SHORT).show();

                                    }else{

                                        // For Alipay, data is a plain string that goes straight to
                                        // payV2.
                                        String order=new JSONObject(data).getString("data");
                                        Log.e("order",order+"");
                                        if (ispayway == 1) {
                                            zhifuPay(order);
                                        }else if (ispayway==0){

                                            // For WeChat, data is an object whose fields are
                                            // copied one by one into the PayReq below.
                                            JSONObject orderWX=new JSONObject(data).getJSONObject("data");
                                            final String partnerId = orderWX.getString("mch_id");
                                            final String prepayId = orderWX.getString("prepay_id");
                                            final String nonceStr = orderWX.getString("nonce_str");
                                            final String timeStamp = orderWX.getString("time_stamp");
                                            final String packageValue = orderWX.getString("package_value");
                                            final String APPID = orderWX.getString("appid");
                                            final String sign = orderWX.getString("sign");
                                            // The app is registered with the API before sendReq,
                                            // and the request uses the appid returned in the
                                            // order.
                                            IWXAPI mWxApi= WXAPIFactory.createWXAPI(PricechargeNewActivty.this,"YOUR_WECHAT_APP_ID",true);
                                            mWxApi.registerApp("YOUR_WECHAT_APP_ID");
                                            PayReq req=new PayReq();
                                            req.appId=APPID;
                                            req.partnerId=partnerId;
                                            req.prepayId=prepayId;
                                            req.nonceStr=nonceStr;
                                            req.timeStamp=timeStamp;
                                            req.packageValue=packageValue;
                                            req.sign=sign;
                                            mWxApi.sendReq(req);
                                            // Records "4" under "wxpay" when isforuse is true,
                                            // otherwise "3".
                                            if (isforuse){
                                                SpUtil.putString(getApplicationContext(),"wxpay","4");
                                            }else{

                                            SpUtil.putString(getApplicationContext(),"wxpay","3");
                                            }
                                        }else if (ispayway==2){
                                            paid();
                                        }
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }

                        });
                break;

            default:
                break;
        }
    }

    /**
     * Shows a bottom dialog half the display height, e.g. 960 px on a 1920 px high display.
     * Touching outside does not dismiss it.
     */
    private void showPaywayDialog() {
        final Dialog PaywayDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_selectpayway_layout, null);
        PaywayDialog.setContentView(view);
        Window window = PaywayDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (d.getHeight() * 0.5));
        PaywayDialog.setCanceledOnTouchOutside(false);
        PaywayDialog.show();
        // Binding must come first, because the listener setup uses the fields it fills. Both rerun
        // each time the dialog opens, rebinding those fields to the new dialog's views.
        initPaywayDialogView(view);
        initPaywayDialogListener(PaywayDialog);

    }

    private void initPaywayDialogListener(final Dialog paywayDialog) {
        playwithWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option only sets ispayway and swaps the three check icons; the row label
                // changes on confirm.
                ispayway = 0;
                iswxpay.setImageResource(R.mipmap.pay_select);
                iszhifubapay.setImageResource(R.mipmap.select_no);
                isBalanceapay.setImageResource(R.mipmap.select_no);
            }
        });
        playwithZFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ispayway = 1;
                iswxpay.setImageResource(R.mipmap.select_no);
                iszhifubapay.setImageResource(R.mipmap.pay_select);
                isBalanceapay.setImageResource(R.mipmap.select_no);
            }
        });
        playwitBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ispayway = 2;
                iswxpay.setImageResource(R.mipmap.select_no);
                iszhifubapay.setImageResource(R.mipmap.select_no);
                isBalanceapay.setImageResource(R.mipmap.pay_select);
            }
        });
        wayokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label follows the final ispayway when OK is tapped, then the dialog closes.
                switch (ispayway) {
                    case 0:
                        paywayName.setText("微信");
                        break;
                    case 1:
                        paywayName.setText("支付宝");
                        break;
                    case 2:
                        paywayName.setText("余额");
                        break;
                    default:
                        break;
                }
                paywayDialog.dismiss();
            }
        });
    }

    private void initPaywayDialogView(View view) {
        playwithWX = view.findViewById(R.id.playwithWX);
        iswxpay = view.findViewById(R.id.iswxpay);
        playwithZFB = view.findViewById(R.id.playwithZFB);
        iszhifubapay = view.findViewById(R.id.iszhifubapay);
        playwitBalance = view.findViewById(R.id.playwitBalance);
        isBalanceapay = view.findViewById(R.id.isBalanceapay);
        // Looked up in the dialog's view, so this is the dialog's own confirm button, not the
        // activity's recharge button of the same id.
        wayokButton = view.findViewById(R.id.Recharge_button);

    }


    /**
     * Unlike the payment dialog, touching outside dismisses this one; each tap has already applied
     * its coupon.
     */
    private void showusecouponDialog() {
        final Dialog couponDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_selectcoupon_layout, null);
        couponDialog.setContentView(view);
        Window window = couponDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (d.getHeight() * 0.5));
        couponDialog.setCanceledOnTouchOutside(true);
        couponDialog.show();
        initcouponDialogView(view, couponDialog);
    }

    private void initcouponDialogView(View view, final Dialog couponDialog) {
        usecouponList = view.findViewById(R.id.usecoupon_list);
        selectCouponButton = view.findViewById(R.id.select_coupon_button);
        // Reparses the stored coupon JSON each time the dialog opens, replacing couponBeans and
        // any earlier list.
        couponBeans= new Gson().fromJson(coupon,new TypeToken<ArrayList<PriceDetail.CouponBean>>(){}.getType());
        Log.e("sssss",couponBeans.toString());
        couponUseAdapter = new CouponUseAdapter(this, couponBeans);
        usecouponList.setAdapter(couponUseAdapter);
        usecouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                couponUseAdapter.setSeclection(position);
                // A position past the last coupon is the no-coupon choice: the value becomes 0 and
                // coupon_id becomes "0".
                if (position<couponBeans.size()){
                str_couponValue=couponBeans.get(position).getMoney();
                couponValue.setText("优惠"+str_couponValue+"元");
                couponmoney=Double.parseDouble(str_couponValue);
                coupon_id=couponBeans.get(position).getCoupon_id()+"";
                }else{

                couponValue.setText("不使用优惠券");
                couponmoney= Double.parseDouble("0.00");
                coupon_id="0";
                }
                couponUseAdapter.notifyDataSetChanged();
                // The total is recomputed immediately on each tap, e.g. deposit 99, rent 10 and a
                // 5 coupon show "¥104.0".
                if (isforuse){
                    TotalValue.setText("¥"+(centmoney-couponmoney));
                }else{
                    TotalValue.setText("¥"+(despoitemoney+centmoney-couponmoney));
                }

            }
        });

        selectCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming only closes the dialog; the choice was already applied by the item
                // tap.
                couponDialog.dismiss();

            }
        });


    }


    /**
     * what value marking messages that carry an Alipay result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * After a payment succeeds (Alipay's 9000 or the balance), a screen opened with isforuse just
     * closes; otherwise it opens UnlockActivity for this device first.
     */
    private void paid() {
        Toast.makeText(PricechargeNewActivty.this, "支付成功", Toast.LENGTH_SHORT).show();
        if (isforuse) {
            finish();
        }else{
            startActivity(new Intent(PricechargeNewActivty.this, UnlockActivity.class).putExtra("deviceid", device_id));
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the result map that zhifuPay got from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paid();
                    } else {
                        // Status 8000 reports the result as still being confirmed, 6001 a user
                        // cancel, and any other status a failure.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PricechargeNewActivty.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(PricechargeNewActivty.this, "用户取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PricechargeNewActivty.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                // The success case falls through to default, which only breaks.
                default:
                    break;
            }
        }

        ;
    };


    /**
     * Runs payV2 on a new thread because it waits for the payment flow to finish. The result is
     * posted to mHandler so the UI is handled on the main thread.
     */
    private void zhifuPay(final String data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PricechargeNewActivty.this);
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage hands the map across threads; nothing here touches views.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
