/*
 * Uses a seeded customer with 36.50 of income and drives activity lifecycles through Robolectric
 * controllers, so screens pause, return and refresh as on a phone. The first test opens income
 * from the wallet, moves it to the balance, and checks both the wallet's refreshed figure and the
 * Store. The second withdraws part of it while the income screen is stopped and expects the
 * remainder on return.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import stub.backend.Store;

/** Income: the seeded customer's income record, moving it to the balance, which the wallet then shows, and a withdrawal. */
public class MyIncomeActivityTest extends AppTest {
    private static final String PHONE = "13900000001";

    @Test
    public void listsIncomeAndMovesItToBalanceThatWalletShows() throws Exception {
        signIn(PHONE);
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        settle();
        idle(600);
        tap(wallet.get(), R.id.Re_myincome);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The wallet is paused and stopped but not destroyed, so it can be restarted later as the
        // screen underneath.
        wallet.pause().stop();

        ActivityController<MyIncomeActivity> income = Robolectric.buildActivity(MyIncomeActivity.class, next).setup();
        settle();
        View screen = income.get().getWindow().getDecorView();
        assertEquals("36.50", text(screen, R.id.income_value));
        ListView list = income.get().findViewById(R.id.incomedetail_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("36.50元", text(list.getAdapter().getView(0, null, list), R.id.icome_usemoney));

        tap(income.get(), R.id.Chargetobalance_button);
        assertEquals("已转入余额36.50元", toast());
        assertTrue(income.get().isFinishing());
        // As a phone closes a screen: the wallet comes back and asks for its figures, then the income screen goes.
        wallet.restart().start().resume();
        income.pause().stop().destroy();
        settle();
        // The 500.00 already in the balance plus the 36.50 moved gives 536.50, which is shown with
        // the currency suffix and stored as the user's money.
        assertEquals("536.50元", text(wallet.get().getWindow().getDecorView(), R.id.thebalance));
        assertEquals(new BigDecimal("536.50"), Store.user(PHONE).money);
    }

    @Test
    public void comingBackAfterAWithdrawalShowsTheIncomeLeft() throws Exception {
        String token = signIn(PHONE);
        // The profit extra stands in for what the wallet would pass, so the income screen opens
        // here without the wallet.
        Intent open = new Intent(app, MyIncomeActivity.class).putExtra("profit", "36.50");
        ActivityController<MyIncomeActivity> income = Robolectric.buildActivity(MyIncomeActivity.class, open).setup();
        settle();
        tap(income.get(), R.id.right_btn);
        assertEquals("WithDrawActivity", nextStarted());
        income.pause().stop();
        // The withdrawal screen's request, then back to the income screen.
        post("user/withdrawal", "token", token, "profit", "10", "account", "rider@example.com");
        income.restart().start().resume();
        settle();
        // 36.50 less the 10 withdrawn leaves 26.50, which appears only if the screen asks the
        // server again when it resumes.
        assertEquals("26.50", text(income.get().getWindow().getDecorView(), R.id.income_value));
    }
}
