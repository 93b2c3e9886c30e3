/*
 * Covers the rental price screen for a renewal and for a first rental reached by scanning. For the
 * renewal it checks package and coupon totals, that tapping pay or paying with Alipay leaves the
 * rental's end time as it was, and that the balance extends it and charges the money. payWith
 * picks a way in the pay dialog, confirms it and pays; scan feeds the capture screen's camera a
 * frame holding a QR code.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;

import stub.backend.Store;

/** Renting a scanned bike with its deposit, paid from the balance, up to the unlock; renewing a rental: the server's packages and coupons; WeChat and Alipay leave it unpaid, the balance pays. */
public class PricechargeNewActivtyTest extends AppTest {
    private static final String PHONE = "13800000011";
    private static final String IMEI = "864512030001011";

    @Test
    public void renewalListsPackagesAndCouponsAndPaysOnlyFromBalance() throws Exception {
        String token = signIn(PHONE);
        Store.user(PHONE).verification = 2;
        Store.user(PHONE).money = new BigDecimal("1000.00");
        post("order/createOrder", "token", token, "deviceid", IMEI, "attr_id", "1");
        post("user/getCoupon", "token", token);
        post("user/getCoupon", "token", token);
        // This first rental's end time is the baseline each later payment is compared against.
        long end = Store.device(IMEI).rental.endtime;

        PricechargeNewActivty price = start(PricechargeNewActivty.class, new Intent(app, PricechargeNewActivty.class)
                .putExtra("biz_type", "1").putExtra("deviceid", IMEI).putExtra("isforuse", true));
        View screen = price.getWindow().getDecorView();
        GridView packages = price.findViewById(R.id.Recharge_depos);
        assertEquals(4, packages.getCount());
        assertEquals("优惠5.00元", text(screen, R.id.coupon_value));
        packages.performItemClick(null, 2, 2);
        settle();
        // Package index 2 costs 539.00, and with it the best coupon offered rises from 5.00 to
        // 10.00.
        assertEquals("¥539.00", text(screen, R.id.recent_value));
        assertEquals("优惠10.00元", text(screen, R.id.coupon_value));

        tap(price, R.id.Re_usecoupon);
        ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.usecoupon_list);
        assertEquals(3, coupons.getCount());
        coupons.performItemClick(null, 1, 1);
        // Of the three coupons listed, row 1 lowers the total from 539 to 534.0, which is 5.00
        // off.
        assertEquals("¥534.0", text(screen, R.id.Total_value));

        tap(price, R.id.Recharge_button);
        assertEquals(end, Store.device(IMEI).rental.endtime);
        payWith(price, R.id.playwithZFB);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(end, Store.device(IMEI).rental.endtime);

        payWith(price, R.id.playwitBalance);
        // Paying from the balance adds 90 × 86400 seconds to the end time and leaves 157.10 of the
        // 1000.00 the test started with.
        assertEquals(end + 90 * 86400L, Store.device(IMEI).rental.endtime);
        assertEquals(new BigDecimal("157.10"), Store.user(PHONE).money);
    }

    @Test
    public void scannedBikeIsPaidWithDepositFromBalanceAndUnlocked() throws Exception {
        signIn(PHONE);
        Store.user(PHONE).verification = 2;
        Store.user(PHONE).money = new BigDecimal("1000.00");
        CaptureActivity capture = start(CaptureActivity.class, new Intent(app, CaptureActivity.class).putExtra("scanfrom", "1"));
        scan(capture, "1000000001");
        // The scanned number is resolved to this IMEI, and because no deposit is held the user is
        // sent to the price screen.
        assertEquals("尚未缴纳押金", toast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PricechargeNewActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(IMEI, next.getStringExtra("deviceid"));

        PricechargeNewActivty price = start(PricechargeNewActivty.class, next);
        View screen = price.getWindow().getDecorView();
        // The total with deposit is 308.9; 1000.00 − 308.90 leaves 691.10, and 299.00 is recorded
        // as the deposit.
        assertEquals("¥308.9", text(screen, R.id.Total_value));
        payWith(price, R.id.playwitBalance);
        assertEquals("支付成功", toast());
        assertEquals("UnlockActivity", nextStarted());
        assertEquals(new BigDecimal("691.10"), Store.user(PHONE).money);
        assertEquals(new BigDecimal("299.00"), Store.user(PHONE).deposit);
    }

    private static void payWith(PricechargeNewActivty price, int way) {
        tap(price, R.id.payway);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.Recharge_button).performClick();
        // The final tap on the screen's own pay button sends the payment with the way chosen in
        // the dialog.
        tap(price, R.id.Recharge_button);
    }

    /** Shows the scanner's camera a preview frame with the text's QR code, as the phone's camera would. */
    private static void scan(CaptureActivity capture, String text) throws Exception {
        // The capture screen's private camera field is read by reflection so its shadow can be
        // handed a frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The frame has width × height × 3 / 2 bytes, the YUV 4:2:0 size; a 640 × 480 preview
        // gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so everything outside the code reads as white.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the top-left side × side square of the luminance plane is drawn, with dark
                // modules as 0 and light ones as 255.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }
}
