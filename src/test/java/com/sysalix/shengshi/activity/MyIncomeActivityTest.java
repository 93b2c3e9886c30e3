package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import java.math.BigDecimal;

import stub.backend.Store;

/** Income: the user's income records, and moving the income to the balance. */
public class MyIncomeActivityTest extends AppTest {

    @Test
    public void listsIncomeRecordsAndMovesIncomeToBalance() throws Exception {
        String token = signIn("13800000004");
        Store.User user = Store.user("13800000004");
        user.profit = new BigDecimal("20");
        post("user/withdrawal", "token", token, "profit", "5", "account", "rider@example.com");

        MyIncomeActivity income = start(MyIncomeActivity.class,
                new Intent(app, MyIncomeActivity.class).putExtra("profit", "15.00"));
        assertEquals("15.00", text(income.getWindow().getDecorView(), R.id.income_value));
        ListView list = income.findViewById(R.id.incomedetail_lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("-5.00元", text(row, R.id.icome_usemoney));

        tap(income, R.id.Chargetobalance_button);
        assertEquals("已转入余额15.00元", toast());
        assertTrue(income.isFinishing());
        assertEquals(new BigDecimal("15.00"), user.money);
        assertEquals(0, user.profit.signum());
    }
}
