/*
 * Sets the user's money, deposit and profit in the stub Store after sign-in, then checks the
 * wallet shows them from the server with two decimals. Its buttons must open the recharge screen
 * with no dialog, and the income screen with the profit as an extra.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import stub.backend.Store;

/** The wallet shows what the server holds for the user and opens the recharge and income screens. */
public class MyWalletActivityTest extends AppTest {

    @Test
    public void showsServerBalanceAndDepositAndOpensRecharge() throws Exception {
        signIn("13800000001");
        Store.User user = Store.user("13800000001");
        user.money = new BigDecimal("12.5");
        user.deposit = new BigDecimal("299");
        user.profit = new BigDecimal("7");

        MyWalletActivity wallet = start(MyWalletActivity.class);
        // 12.5 is shown as 12.50 with the currency suffix, and 299 as 299.00.
        assertEquals("12.50元", text(wallet.getWindow().getDecorView(), R.id.thebalance));
        assertEquals("299.00元", text(wallet.getWindow().getDecorView(), R.id.yajin));

        idle(600);
        tap(wallet, R.id.Recharge);
        assertEquals("RechargeActivity", nextStarted());
        assertNull(ShadowDialog.getLatestDialog());

        idle(600);
        tap(wallet, R.id.Re_myincome);
        Intent income = shadowOf(app).getNextStartedActivity();
        // Only the simple class name is compared: everything up to the last dot is stripped.
        assertEquals("MyIncomeActivity", income.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals("7.00", income.getStringExtra("profit"));
    }
}
