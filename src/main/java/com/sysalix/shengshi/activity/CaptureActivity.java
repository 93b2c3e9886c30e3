/*
 * The QR scanner. It opens the camera and decodes its preview frames with zxing. With "isbind" the text goes
 * back as result 1001, with "isfeedback" as RESULT_OK, both in the extra "data". Otherwise (the "scanfrom"
 * biz_type, or none) the text is the device number, sent to device/useDevice as PlateInputActivity sends a
 * typed one, except that with no deposit paid (3001) or the device not paid for (3002) it opens
 * PricechargeNewActivty, which takes the deposit with the rent and then opens the unlock; the next screen gets
 * the IMEI that the server answers. The input button opens PlateInputActivity for typing it.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The camera is opened in onResume and the preview surface arrives through surfaceCreated, in
 * either order, so each side attaches the display if the other is already there; frames then flow
 * to onPreviewFrame, and the first decoded text goes to handleResult.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    private boolean isbind;
    private boolean isfeedback;
    private String biz_type;
    /**
     * Set once a frame decodes, so later frames are dropped while the result is handled; the reply
     * handlers clear it when the scan should start over.
     */
    private boolean scanned;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        isbind = getIntent().getBooleanExtra("isbind", false);
        isfeedback = getIntent().getBooleanExtra("isfeedback", false);
        // Null when the caller passed no "scanfrom" extra; it is still sent as biz_type and passed
        // on to the next screens.
        biz_type = getIntent().getStringExtra("scanfrom");
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        View input = findViewById(R.id.capture_input);
        // The typing path is offered only when the scan leads to unlocking, not when the text must
        // go back to the caller as a result.
        input.setVisibility(isbind || isfeedback ? View.GONE : View.VISIBLE);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureActivity.this, PlateInputActivity.class).putExtra("scanfrom", biz_type));
                // Finishing hands over to the input screen and, through onPause, releases the
                // camera.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; with none it returns null and the next call
            // throws, which the catch turns into the toast, as it does when the camera cannot be
            // opened.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // Before surfaceCreated there is no holder; that callback attaches the display
            // instead.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame reaches this activity from a
            // released camera, and the field is nulled so surfaceCreated and a repeated onPause
            // skip it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept so a later onResume can attach a newly opened camera to it.
        holder = surfaceHolder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so onResume does not attach a destroyed surface.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (scanned) {
            return;
        }
        // The preview's default NV21 format starts with a width*height plane of luminance bytes,
        // which is all PlanarYUVLuminanceSource reads here: at 640x480 that is the first 307200 of
        // the frame's 460800 bytes, cropped to the full frame and not mirrored.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // QRCodeReader throws a ReaderException when the binarized frame holds no readable
            // code.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Set before handling so frames arriving during the server request are ignored.
            scanned = true;
            handleResult(text);
        } catch (ReaderException e) {
            // No code in this frame yet: keep scanning.
        }
    }

    private void handleResult(String text) {
        if (isbind || isfeedback) {
            // If both flags are set, isbind wins and the result code is 1001.
            setResult(isbind ? 1001 : RESULT_OK, new Intent().putExtra("data", text));
            finish();
            return;
        }
        // scanned stays true until the reply decides whether to scan again.
        useDevice(text);
    }

    /** Sends the scanned device number to device/useDevice; the reply is handled as PlateInputActivity does. */
    private void useDevice(final String deviceid) {
        ViseHttp.GET("device/useDevice")
                .tag("scan")
                .addParam("token", SpUtil.getString(getApplicationContext(), "token"))
                .addParam("biz_type", biz_type)
                .addParam("deviceid", deviceid)
                .addParam("ad_code", SpUtil.getString(getApplicationContext(), "ad_code"))
                .request(new ACallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("扫码开锁", data);
                        try {
                            JSONObject json = new JSONObject(data);
                            // A missing code, msg or status throws here, and the catch below leads
                            // to scanning again.
                            int code = json.getInt("code");
                            String msg = json.getString("msg");
                            String status = json.getString("status");
                            // The server names the device by its IMEI, by which the next screens and the lock's
                            // Bluetooth know it.
                            JSONObject device = json.optJSONObject("data");
                            // The server's IMEI replaces the scanned text when present; with no
                            // data object, or one without deviceid, the scanned text is passed on
                            // as it is.
                            String imei = device != null ? device.optString("deviceid", deviceid) : deviceid;
                            // Codes 2001, 3001 and 3002 leave the screen; 1, 2002, 2003 and any
                            // other code only fall through to the status check.
                            switch (code) {
                                case 1:
                                    Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    break;
                                case 2001:
                                    Toast.makeText(CaptureActivity.this, "未实名", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(CaptureActivity.this, CertificationActivity.class));
                                    finish();
                                    return;
                                case 2002:
                                    Toast.makeText(CaptureActivity.this, "实名认证中,请等待实名认证完成", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2003:
                                    Toast.makeText(CaptureActivity.this, "实名认证未通过，请重新填写实名认证信息", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3001:
                                    Toast.makeText(CaptureActivity.this, "尚未缴纳押金", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(CaptureActivity.this, PricechargeNewActivty.class)
                                            .putExtra("biz_type", biz_type).putExtra("deviceid", imei));
                                    finish();
                                    return;
                                case 3002:
                                    Toast.makeText(CaptureActivity.this, "设备没有缴费", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(CaptureActivity.this, PricechargeNewActivty.class)
                                            .putExtra("biz_type", biz_type).putExtra("deviceid", imei));
                                    finish();
                                    return;
                            }
                            // A status of "1" opens the unlock screen whatever code came with it:
                            // code 1 with status "1" shows the message and still unlocks.
                            if (status.equals("1")) {
                                startActivity(new Intent(CaptureActivity.this, UnlockActivity.class)
                                        .putExtra("biz_type", biz_type).putExtra("deviceid", imei));
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Not unlocked: scan again.
                        scanned = false;
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Log.e("扫码开锁访问失败", errMsg);
                        // A failed request also reopens scanning; the preview has kept running, so
                        // the next readable frame is decoded.
                        scanned = false;
                    }
                });
    }
}
