/*
 * Shows a QR code for a device. The text to encode comes from the intent's "qrtext" extra and the
 * caption from "deviceid". onCreate encodes the text into a bitmap before initView runs, because
 * initView places that bitmap in the ImageView. If encoding throws WriterException, qr_img stays
 * null and the image view shows nothing, while the device number still appears. The lifecycle
 * overrides only call through to the superclass.
 */
package com.sysalix.shengshi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.scan.zxing.encode.CodeCreator;
import com.sysalix.shengshi.view.TitleView;

public class UserQractivity extends BaseActivity {
    private TitleView qrtitle;
    String device_id;
    private ImageView userqrImage;
    private TextView deviceNo;
    private Bitmap qr_img;
    String qrtext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userqr);
        device_id = getIntent().getStringExtra("deviceid");
        qrtext = getIntent().getStringExtra("qrtext");
        try {
            // CodeCreator.createQRCode turns qrtext into the bitmap that initView displays.
            qr_img = CodeCreator.createQRCode(qrtext);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        initTitle();
        initView();
    }

    private void initTitle() {
        qrtitle = (TitleView) findViewById(R.id.qrtitle);
        qrtitle.setTitleText("车辆的二维码");
        qrtitle.setLeftBtnImageRes(R.mipmap.title_back);
        qrtitle.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        userqrImage = (ImageView) findViewById(R.id.userqr_image);
        deviceNo = (TextView) findViewById(R.id.device_no);
        deviceNo.setText("车辆编号:"+device_id);
        userqrImage.setImageBitmap(qr_img);
    }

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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
