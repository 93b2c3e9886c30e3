/*
 * Shows the signed-in user's wallet (balance and deposit) and routes to recharge, coupons, income
 * and the wallet detail list. The stored "token" is read once in onCreate and used by every
 * request here. getinfo posts it to user/index and, on a non-1 code, writes "money" and
 * "deposit_account" into the two labels and keeps "profit" for the income screen. The refund
 * dialog posts to user/refund and calls getinfo again on success so the labels refresh. The
 * pending user/index is cancelled in onDestroy.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handler for the recharge, deposit-refund, coupon and income rows; the title bar's back and
 * detail buttons use their own listeners.
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    TitleView titleView;
    private RelativeLayout Recharge;
    private TextView tuiyaj;
    private Context context;
    private TextView yajin;
    /**
     * Login token from SpUtil under "token", read in onCreate before any request is made.
     */
    private String user_token;
    private String token;
    private CountButton codeButton;
    private EditText RegisterPhone;
    private EditText Register_code;
    private EditText Register_name;
    private EditText Register_pass;
    private EditText Confirm_pass;
    private Button RegisterButton;
    private boolean isregister;
    private TextView thebalance;
    /**
     * Recreated on each refund tap; the dialog button fields below always refer to the most
     * recently shown dialog.
     */
    private Dialog tyjDialog;
    private Button dialog_cancel;
    private Button dialog_comfirm;
    private RelativeLayout Re_coupon;
    private RelativeLayout Re_income;
    /**
     * Filled only when user/index succeeds, so it stays null if the income row is tapped before
     * the first response arrives.
     */
    private String profit;
    private RadioButton shiyongxieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_mywallet);
        // Read before getinfo runs, because the request sends this value as its "token" form
        // field.
        user_token = SpUtil.getString(getApplicationContext(), "token");
        initTitleView();
        initView();
        // onResume also calls getinfo, so the first display sends user/index twice; later returns
        // to this screen refresh the balance again.
        getinfo();
    }

    /**
     * Posts the token as a form field and treats code 1 as an error whose "msg" is toasted. Any
     * other code reads data.userinfo: with money "12.50" and deposit_account "99" the labels read
     * "12.50元" and "99元".
     */
    private void getinfo() {
        ViseHttp.POST("user/index")
                .tag("walletinfo")
                //添加请求参数
                .addForm("token", user_token)
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        //请求成功
                        Log.i("user/index/用户信息/接口数据", data);
                        try {
                            int code = new JSONObject(data).getInt("code");
                            String msg = new JSONObject(data).getString("msg");

                            if (code == 1) {
                                Toast.makeText(MyWalletActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                //请求成功
                                JSONObject j = new JSONObject(data).getJSONObject("data").getJSONObject("userinfo");
                                thebalance.setText(j.getString("money") + "元");
                                yajin.setText(j.getString("deposit_account") + "元");
                                profit = j.getString("profit");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFail(int errCode, String errMsg) {
                        //请求失败
                        Log.i("访问错误", errMsg);
                    }
                });
    }

    private void initView() {
        Recharge = (RelativeLayout) findViewById(R.id.Recharge);
        tuiyaj = (TextView) findViewById(R.id.tuiyajin);
        thebalance = (TextView) findViewById(R.id.thebalance);
        Re_coupon = (RelativeLayout) findViewById(R.id.Re_coupon);
        Re_income = (RelativeLayout) findViewById(R.id.Re_myincome);
        yajin = (TextView) findViewById(R.id.yajin);
        Recharge.setOnClickListener(this);
        tuiyaj.setOnClickListener(this);
        Re_coupon.setOnClickListener(this);
        Re_income.setOnClickListener(this);
        // Hidden at start, yet it keeps its click listener.
        tuiyaj.setVisibility(View.INVISIBLE);
    }

    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.mywallet_title);
        titleView.setLeftBtnImageRes(R.mipmap.titleback);
        titleView.setTitleText("我的钱包");
        titleView.setRightText("明细");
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
                startActivity(new Intent(context, WalletDetailActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Recharge:
                // ClickUtils.isFastDoubleClick filters repeated taps so one quick double tap does
                // not open two screens.
                if (!ClickUtils.isFastDoubleClick()) {
                    startActivity(new Intent(context, RechargeActivity.class));
                }
                break;
            case R.id.tuiyajin:
                showtyjDialog();
                break;
            case R.id.Re_coupon:
                if (!ClickUtils.isFastDoubleClick()) {
                    startActivity(new Intent(this, MyCouponActivity.class));
                }
                break;
            case R.id.Re_myincome:
                if (!ClickUtils.isFastDoubleClick()) {
                    // Passes the last profit string from user/index, or null if none has arrived
                    // yet.
                    startActivity(new Intent(this, MyIncomeActivity.class).putExtra("profit", profit));
                }
                break;
            default:
                break;
        }

    }


    /**
     * Builds the dialog, shows it, then binds its buttons. inittyjDialog must run before
     * inittyjDialoglisten because the listeners are attached to the fields it sets.
     */
    private void showtyjDialog() {
        tyjDialog = new Dialog(context, R.style.DialogTheme);
        tyjDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_refunddeposit, null);
        tyjDialog.setContentView(view);
        tyjDialog.show();
        inittyjDialog(view);
        inittyjDialoglisten();
    }

    private void inittyjDialog(View view) {
        dialog_cancel = (Button) view.findViewById(R.id.depositcancel_button);
        dialog_comfirm = (Button) view.findViewById(R.id.returndeposit_button);
    }

    private void inittyjDialoglisten() {
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tyjDialog.dismiss();
            }
        });

        // Unlike user/index, the refund call sends the token as a request header rather than a
        // form field.
        dialog_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退押金
                ViseHttp.POST("user/refund")
                        //添加请求头
                        .addHeader("token", user_token)
                        .request(new ACallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                Log.e("押金退款", data);
                                //请求成功
                                try {
                                    int code = new JSONObject(data).getInt("code");
                                    String msg = new JSONObject(data).getString("msg");
                                    // As with user/index, code 1 carries the server's error
                                    // message. Any other code shows the fixed "refund in 3-5
                                    // working days" toast and reloads the balances.
                                    if (code == 1) {
                                        Toast.makeText(MyWalletActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MyWalletActivity.this.context, "退款申请成功，退款将在3-5个工作日到账", Toast.LENGTH_SHORT).show();
                                        getinfo();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                //请求失败
                                Log.e("押金退款", "访问失败");
                            }
                        });
                // Runs right after the request is queued, so the dialog closes before the reply
                // arrives and the reply only produces a toast.
                tyjDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's outstanding user/index by its tag, so no callback writes to its views
        // after it is destroyed; the mine tab's refresh goes on.
        ViseHttp.cancelTag("walletinfo");
    }

    @Override
    protected void onResume() {
        getinfo();
        super.onResume();

    }
}
