/*
 * Manual unlock screen. A hidden EditText takes up to 10 characters of device id and mirrors the
 * first six into six boxes. When exactly 10 characters are present, the TextWatcher sends
 * device/useDevice with the stored token and ad_code plus the "scanfrom" extra as biz_type. The
 * reply either toasts a status, sends the user to certification or payment, or opens
 * UnlockActivity. Tapping a box moves the cursor in the EditText and may toggle the soft keyboard.
 * A recent-time dialog helper builds a three-item grid.
 */
package com.sysalix.shengshi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.adapter.RecentAdapter;
import com.sysalix.shengshi.bean.RecentTime;
import com.sysalix.shengshi.util.SpUtil;
import com.sysalix.shengshi.view.MyGridView;
import com.sysalix.shengshi.view.TitleView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Also the click handler for the six boxes.
 */
public class PlateInputActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    /**
     * Display boxes for characters 1 to 6 of edt_num; they never hold text of their own, showNum
     * sets them.
     */
    private TextView tv_01, tv_02, tv_03, tv_04, tv_05, tv_06;
    private EditText edt_num;
    private InputMethodManager imm;
    private Context context;
    private String user_tonken;
    /**
     * Area code read from SpUtil under "ad_code" and sent unchanged with every unlock request.
     */
    private String ad_code;
    private Dialog recentTimeDialog;
    private MyGridView myGridView;
    private RecentAdapter myadapter;
    private String[] times = {"一个月", "两个月", "三个月"};
    private ArrayList<RecentTime> recentTimes = new ArrayList<>();
    /**
     * Taken from the "scanfrom" intent extra, then sent as the biz_type parameter and forwarded as
     * the "biz_type" extra to the payment and unlock screens.
     */
    private String biz_type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate);
        context = this;
        ad_code = SpUtil.getString(getApplicationContext(), "ad_code");
        user_tonken = SpUtil.getString(getApplicationContext(), "token");
        // Null when the starting intent has no "scanfrom" extra; it is still added as a request
        // parameter and as an extra.
        biz_type = getIntent().getStringExtra("scanfrom");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initTitle();
        initView();
        initListen();
    }

    private void initListen() {
        edt_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit, and it would run again if setEdtLength called setText; the field
            // takes at most 10 characters (maxLength), so an 11th never triggers a second request.
            // Empty text skips the length cap and the request but still reaches showNum, which
            // clears all six boxes.
            @Override
            public void afterTextChanged(final Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    //输入框最多输入十位
                    setEdtLength(edt_num, 10);

                    // The request fires only at exactly 10 characters. Typing "0123456789" sends
                    // deviceid "0123456789", while 9 or fewer characters send nothing.
                    if (s.toString().length() == 10) {
                        // The number as sent; the next screens get this one, whatever is typed since.
                        final String deviceid = s.toString();
                        //扫码成功开锁请求
                        ViseHttp.GET("device/useDevice")
                                .tag("scan")
                                //添加请求参数
                                .addParam("token", user_tonken)
                                .addParam("biz_type", biz_type)
                                .addParam("deviceid", deviceid)
                                .addParam("ad_code", ad_code)
                                .request(new ACallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        Log.e("扫码开锁", data);
                                        //请求成功
                                        try {
                                            // The body is parsed three times. The switch only
                                            // toasts or redirects, and the "status" check below
                                            // acts on its own, so both can run for one reply.
                                            int code = new JSONObject(data).getInt("code");
                                            String msg = new JSONObject(data).getString("msg");
                                            // A reply without "status" throws before the switch,
                                            // so the catch block swallows it and no toast or
                                            // navigation happens.
                                            String status = new JSONObject(data).getString("status");
                                            switch (code) {
                                                case 1:
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 2001:
                                                    Toast.makeText(context, "未实名", Toast.LENGTH_SHORT).show();
                                                    // Finishes this screen so Back from certification
                                                    // does not return to the input.
                                                    startActivity(new Intent(context, CertificationActivity.class));
                                                    finish();
                                                    break;
                                                case 2002:
                                                    Toast.makeText(context, "实名认证中,请等待实名认证完成", Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 2003:
                                                    Toast.makeText(context, "实名认证未通过，请重新填写实名认证信息", Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 3001:
                                                    Toast.makeText(context, "尚未缴纳押金", Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 3002:
                                                    Toast.makeText(context, "设备没有缴费", Toast.LENGTH_SHORT).show();
                                                    startActivity(new Intent(context, PricechargeActivty.class)
                                                            .putExtra("biz_type", biz_type)
                                                            .putExtra("deviceid", deviceid));
                                                    finish();
                                                    break;


                                            }
                                            // "1" opens UnlockActivity with the same biz_type and
                                            // deviceid extras, whatever code came back.
                                            if (status.equals("1")) {
                                                //请求成功
                                                startActivity(new Intent(context, UnlockActivity.class).putExtra("biz_type", biz_type).putExtra("deviceid", deviceid));
                                                finish();

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        //请求失败
                                        Log.e("扫码开锁访问失败", errMsg);
                                    }
                                });
                    }
                }

                showNum(s.toString());
            }
        });
    }

    /**
     * Shows the recent-time grid dialog. initRecentTimeDialog must run before
     * initRecentTimeDialoglisten because the listener is attached to the myGridView it assigns.
     */
    private void showrecentTimeDialog() {
        recentTimeDialog = new Dialog(context, R.style.DialogTheme);
        recentTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recenttime, null);
        recentTimeDialog.setContentView(view);
        recentTimeDialog.show();
        initRecentTimeDialog(view);
        initRecentTimeDialoglisten();
    }

    private void initRecentTimeDialog(View view) {
        // Cleared first, so reopening the dialog rebuilds exactly three entries instead of adding
        // three more each time.
        recentTimes.clear();
        for (int i = 0; i < times.length; i++) {
            RecentTime recentTime = new RecentTime();
            recentTime.setTime(times[i]);
            recentTimes.add(recentTime);
        }
        myGridView = (MyGridView) view.findViewById(R.id.selecttime_gv);
        myadapter = new RecentAdapter(this, recentTimes);
        myGridView.setAdapter(myadapter);
    }

    private void initRecentTimeDialoglisten() {
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    //让输入框输入的数字显示在TEXTVIEW里
    private void showNum(String str) {
        // Fills each box from its own index and clears boxes past the end. "ABC" gives tv_01 "A",
        // tv_02 "B", tv_03 "C" and empties tv_04 to tv_06. Characters 7 to 10 are never displayed.
        int length = str.length();
        if (length >= 6) {
            tv_06.setText(str.substring(5, 6));
        } else {
            tv_06.setText("");
        }

        if (length >= 5) {
            tv_05.setText(str.substring(4, 5));
        } else {
            tv_05.setText("");
        }

        if (length >= 4) {
            tv_04.setText(str.substring(3, 4));
        } else {
            tv_04.setText("");
        }

        if (length >= 3) {
            tv_03.setText(str.substring(2, 3));
        } else {
            tv_03.setText("");
        }

        if (length >= 2) {
            tv_02.setText(str.substring(1, 2));
        } else {
            tv_02.setText("");
        }

        if (length >= 1) {
            tv_01.setText(str.substring(0, 1));
        } else {
            tv_01.setText("");
        }

    }

    /**
     * 输入框输入长度设置
     *
     * @param edt
     * @param length
     */
    public void setEdtLength(EditText edt, int length) {
        // With length 10, "12345678901" becomes "1234567890" and the cursor moves to the end.
        // setText fires the TextWatcher again with the shortened text.
        String s1 = edt.getText().toString();
        if (s1.length() > length) {
            s1 = s1.substring(0, length);
            edt.setText(s1);
            edt.setSelection(edt.getText().length());
        }
    }

    /**
     * edt_num gets no click listener here; it is driven through the boxes and the TextWatcher.
     */
    private void initView() {
        tv_01 = (TextView) findViewById(R.id.input_plate_01);
        tv_02 = (TextView) findViewById(R.id.input_plate_02);
        tv_03 = (TextView) findViewById(R.id.input_plate_03);
        tv_04 = (TextView) findViewById(R.id.input_plate_04);
        tv_05 = (TextView) findViewById(R.id.input_plate_05);
        tv_06 = (TextView) findViewById(R.id.input_plate_06);
        edt_num = (EditText) findViewById(R.id.input_plate_edt);

        tv_01.setOnClickListener(this);
        tv_02.setOnClickListener(this);
        tv_03.setOnClickListener(this);
        tv_04.setOnClickListener(this);
        tv_05.setOnClickListener(this);
        tv_06.setOnClickListener(this);
    }

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.unlockinput_title);
        titleView.setLeftBtnImageRes(R.mipmap.title_back);
        titleView.setTitleText("手动开锁");
        titleView.setTitleTextColor(getResources().getColor(R.color.color_ffffff));
        // Only the back button is used on this screen, so the right button is hidden.
        titleView.setRightBtnVisibility(false);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping box n puts the cursor after character n, but only when the text is longer than
        // n-1. For example, with "12345", tapping box 3 puts the cursor between "3" and "4". With
        // "12", tapping box 3 leaves the cursor where it is, which keeps setSelection inside the
        // text.
        switch (v.getId()) {
            case R.id.input_plate_01:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 0) {
                        edt_num.setSelection(1);
                    }
                }
                // Toggles the soft keyboard whenever the input method does not report the tapped
                // box as its active view. The toggle may show or hide it depending on its current
                // state.
                if (!imm.isActive(tv_01)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_02:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 1) {
                        edt_num.setSelection(2);
                    }
                }
                if (!imm.isActive(tv_02)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_03:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 2) {
                        edt_num.setSelection(3);
                    }
                }
                if (!imm.isActive(tv_03)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_04:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 3) {
                        edt_num.setSelection(4);
                    }
                }
                if (!imm.isActive(tv_04)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_05:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 4) {
                        edt_num.setSelection(5);
                    }
                }
                if (!imm.isActive(tv_05)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.input_plate_06:
                if (!TextUtils.isEmpty(edt_num.getText())) {
                    if (edt_num.getText().length() > 5) {
                        edt_num.setSelection(6);
                    }
                }
                if (!imm.isActive(tv_06)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }
}
