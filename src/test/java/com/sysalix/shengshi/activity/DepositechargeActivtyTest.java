package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;

import stub.backend.Store;

/** A scanned battery with no deposit paid opens the deposit screen: battery types and deposits; Alipay leaves it unpaid. */
public class DepositechargeActivtyTest extends AppTest {
    private static final String PHONE = "13800000011";

    @Test
    public void scanWithoutDepositListsBatteryTypesAndLeavesDepositUnpaid() throws Exception {
        signIn(PHONE);
        Store.user(PHONE).verification = 2;
        CaptureActivity capture = start(CaptureActivity.class, new Intent(app, CaptureActivity.class).putExtra("scanfrom", "2"));
        scan(capture, "864512030002019");
        assertEquals("尚未缴纳押金", toast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DepositechargeActivty.class.getName(), next.getComponent().getClassName());

        DepositechargeActivty deposit = start(DepositechargeActivty.class, next);
        GridView types = deposit.findViewById(R.id.Recharge_depos);
        assertEquals(2, types.getCount());
        types.performItemClick(null, 1, 1);
        assertEquals("249.00元", text(deposit.getWindow().getDecorView(), R.id.amount));
        tap(deposit, R.id.playwithZFB);
        tap(deposit, R.id.Recharge_button);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(BigDecimal.ZERO, Store.user(PHONE).deposit);
    }

    /** Shows the scanner's camera a preview frame with the text's QR code, as the phone's camera would. */
    private static void scan(CaptureActivity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }
}
