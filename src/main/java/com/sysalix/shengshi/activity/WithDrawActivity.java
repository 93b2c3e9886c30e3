/*
 * Withdraws earnings to an account. The available amount arrives as the income_money string extra.
 * The user types a sum or fills in the whole amount, and if the available amount is nonzero a
 * dialog asks for the account before posting to user/withdrawal. The dialog reuses the
 * nickname-edit layout with a new title, and its text field holds the account. The reply's code
 * picks the outcome: 1 shows the server message, 1000 clears the stored token and opens
 * LoginActivity, and anything else shows the message and closes the screen.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.request.PostRequest;

import org.json.JSONObject;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {

    private TitleView withdrwTitle;
    private TextView cash, rmbText, cashAll;
    private EditText rmb;
    private Button ok;
    /**
     * count is the available amount exactly as received in the intent and may be null; user_token
     * is read once in onCreate.
     */
    private String count, user_token;
    private TextView titleName;
    private EditText zfbname;
    private Button cashcancelButton, cashButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdawactivity);
        count = getIntent().getStringExtra("income_money");
        user_token = SpUtil.getString(getApplicationContext(), "token");
        InitTitle();
        initView();
    }

    private void InitTitle() {
        withdrwTitle = (TitleView) findViewById(R.id.withdrw_title);
        withdrwTitle.setTitleText("提现");
        withdrwTitle.setLeftBtnImageRes(R.mipmap.title_back);
        withdrwTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        cash = (TextView) findViewById(R.id.cash);
        rmbText = (TextView) findViewById(R.id.rmb_text);
        rmb = (EditText) findViewById(R.id.rmb);
        cashAll = (TextView) findViewById(R.id.cash_all);
        ok = (Button) findViewById(R.id.cash_ok);
        cashAll.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_all:
                // Copies the available amount text into the input unchanged, e.g. 12.50.
                rmb.setText(count);
                break;
            case R.id.cash_ok:
                //可提现金额，无法解析时按0处理
                double amount;
                try {
                    // The check uses the available amount, not what was typed: count 12.50 gives
                    // 12.5 and opens the dialog, while null or abc ends as 0 and shows the toast.
                    amount = Double.parseDouble(count);
                } catch (NumberFormatException | NullPointerException e) {
                    amount = 0;
                }
                if (amount == 0) {
                    Toast.makeText(this, "无可提现金额", Toast.LENGTH_SHORT).show();
                } else {
                    showaydialog();
                }
                break;
            default:
                break;
        }
    }

    //输入支付宝账号弹窗开启
    private void showaydialog() {
        final Dialog EditDialog = new Dialog(this, R.style.DialogTheme);
        EditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as the profile nickname dialog; initEditDialog gives it a new title and uses
        // its text field for the account.
        View edit = LayoutInflater.from(this).inflate(R.layout.dialog_edituserinfo, null);
        EditDialog.setContentView(edit);
        EditDialog.show();
        initEditDialog(edit);
        //控件添加监听
        initEditDialoglisten(EditDialog);
    }

    //实例化元素
    private void initEditDialog(View edit) {
        titleName = edit.findViewById(R.id.title_name);
        titleName.setText("请输入支付宝账号！");
        // The text field with the nickname id holds the account in this dialog.
        zfbname = edit.findViewById(R.id.edit_nikename);
        cashcancelButton = edit.findViewById(R.id.depositcancel_button);
        cashButton = edit.findViewById(R.id.returndeposit_button);
    }

    //元素添加监听
    private void initEditDialoglisten(final Dialog EditDialog) {
        cashcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog.dismiss();
            }
        });
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed amount and account are read inside requesttocash before the dialog is
                // dismissed.
                requesttocash();
                EditDialog.dismiss();
            }
        });
    }

    //请求后台提现
    private void requesttocash() {
        PostRequest postRequest = ViseHttp.POST("user/withdrawal")
                .addParam("token", user_token)
                .addParam("profit", rmb.getText().toString())
                .addParam("account", zfbname.getText().toString());
        postRequest.request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.e("提取收益", data + "");
                try {
                    int code = new JSONObject(data).getInt("code");
                    String msg = new JSONObject(data).getString("msg");
                    if (code == 1) {    //提取失败
                        Toast.makeText(WithDrawActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else if (code == 1000) {//token已过期
                        Toast.makeText(WithDrawActivity.this, "登录已过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        // The stored token is cleared before LoginActivity starts, and finish
                        // removes this screen so going back does not return here.
                        SpUtil.putString(WithDrawActivity.this, "token", null);
                        startActivity(new Intent(WithDrawActivity.this, LoginActivity.class));
                        finish();
                    } else {    //提取成功

                        Toast.makeText(WithDrawActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // On success the screen closes and returns to the screen that opened it.
                        finish();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Any transport failure shows a generic network error; the account dialog has
                // already closed by then.
                Toast.makeText(WithDrawActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
