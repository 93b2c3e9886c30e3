/*
 * Opens the deposit screen for biz_type "2" as a verified user and checks the two battery types
 * and the amount shown for the second. It then pays by Alipay and expects a failure, with the
 * stored deposit still zero.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import java.math.BigDecimal;

import stub.backend.Store;

/** The deposit screen for batteries: battery types and deposits; Alipay leaves it unpaid. */
public class DepositechargeActivtyTest extends AppTest {
    private static final String PHONE = "13800000011";

    @Test
    public void listsBatteryTypesAndLeavesDepositUnpaid() throws Exception {
        signIn(PHONE);
        Store.user(PHONE).verification = 2;
        DepositechargeActivty deposit = start(DepositechargeActivty.class,
                new Intent(app, DepositechargeActivty.class).putExtra("biz_type", "2"));
        GridView types = deposit.findViewById(R.id.Recharge_depos);
        assertEquals(2, types.getCount());
        // Position 1 picks the second type, whose deposit shows as the amount with two decimals
        // and 元.
        types.performItemClick(null, 1, 1);
        assertEquals("249.00元", text(deposit.getWindow().getDecorView(), R.id.amount));
        tap(deposit, R.id.playwithZFB);
        tap(deposit, R.id.Recharge_button);
        // Polled with waitFor until the payment reports failure, rather than read straight after
        // the taps.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(BigDecimal.ZERO, Store.user(PHONE).deposit);
    }
}
