/*
 * Shows an information form (name, phone, code fields, a countdown code button and a confirm
 * button) for the device whose id arrives in the "deviceid" intent extra. onCreate sets the
 * layout, reads and logs that id, then initTitleView wires the back button to close the screen and
 * initView looks up the input views, which are held in fields and not otherwise used here.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.CountButton;
import com.sysalix.shengshi.view.TitleView;

public class BindBikeInfoActivity extends BaseActivity{
    private Button bikebindok;
    private TitleView bindbikeinfoTitle;
    private String device_id;
private EditText buybikenameEdt;
private EditText buybikephoneEdt;
private EditText buybikecodeEdt;
private CountButton getbuybikecodebutton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleView and initView, because their findViewById
        // lookups search this layout and would return null without it.
        setContentView(R.layout.activity_bindbikeinfo);
        // The id is read once at creation and kept in device_id for the life of the screen.
        device_id = getIntent().getStringExtra("deviceid");
        Log.e("设备id是",device_id);
     initTitleView();
     initView();
    }
    private void initTitleView() {
        bindbikeinfoTitle = (TitleView) findViewById(R.id.bindbikeinfo_title);
        bindbikeinfoTitle.setTitleText("相关信息");
        bindbikeinfoTitle.setLeftBtnImageRes(R.mipmap.title_back);
        bindbikeinfoTitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              finish();
            }
        });
    }
    private void initView() {
        buybikenameEdt = findViewById(R.id.buybikename_edt);
        buybikephoneEdt = findViewById(R.id.buybikephone_edt);
        buybikecodeEdt = findViewById(R.id.buybikecode_edt);
        getbuybikecodebutton = findViewById(R.id.getbuybikecodebutton);
        bikebindok = (Button)findViewById(R.id.bikebindok);
    }
}
