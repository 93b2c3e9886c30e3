package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import stub.backend.Store;

/** Renewing a rental: the server's packages and coupons; WeChat and Alipay leave it unpaid, the balance pays. */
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
        long end = Store.device(IMEI).rental.endtime;

        PricechargeNewActivty price = start(PricechargeNewActivty.class, new Intent(app, PricechargeNewActivty.class)
                .putExtra("biz_type", "1").putExtra("deviceid", IMEI).putExtra("isforuse", true));
        View screen = price.getWindow().getDecorView();
        GridView packages = price.findViewById(R.id.Recharge_depos);
        assertEquals(4, packages.getCount());
        assertEquals("优惠5.00元", text(screen, R.id.coupon_value));
        packages.performItemClick(null, 2, 2);
        settle();
        assertEquals("¥539.00", text(screen, R.id.recent_value));
        assertEquals("优惠10.00元", text(screen, R.id.coupon_value));

        tap(price, R.id.Re_usecoupon);
        ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.usecoupon_list);
        assertEquals(3, coupons.getCount());
        coupons.performItemClick(null, 1, 1);
        assertEquals("¥534.0", text(screen, R.id.Total_value));

        tap(price, R.id.Recharge_button);
        assertEquals(end, Store.device(IMEI).rental.endtime);
        payWith(price, R.id.playwithZFB);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(end, Store.device(IMEI).rental.endtime);

        payWith(price, R.id.playwitBalance);
        assertEquals(end + 90 * 86400L, Store.device(IMEI).rental.endtime);
        assertEquals(new BigDecimal("157.10"), Store.user(PHONE).money);
    }

    private static void payWith(PricechargeNewActivty price, int way) {
        tap(price, R.id.payway);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.Recharge_button).performClick();
        tap(price, R.id.Recharge_button);
    }
}
