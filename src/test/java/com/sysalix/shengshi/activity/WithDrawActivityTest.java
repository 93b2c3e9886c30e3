/*
 * The withdraw helper opens the screen with an income of 20.00, types an amount and confirms, then
 * types the account into the dialog and submits. A withdrawal of 8 from a backend profit of 20
 * must finish the screen, lower the profit to 12.00 and add a profit record of type 2 for 8.00. An
 * amount of 25 is more than the income and is refused on the screen.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import stub.backend.Store;

/** Withdrawing part of the income to an Alipay account. */
public class WithDrawActivityTest extends AppTest {

    private WithDrawActivity withdraw(String amount, String account) {
        WithDrawActivity screen = start(WithDrawActivity.class,
                new Intent(app, WithDrawActivity.class).putExtra("income_money", "20.00"));
        ((EditText) screen.findViewById(R.id.rmb)).setText(amount);
        tap(screen, R.id.cash_ok);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_nikename)).setText(account);
        dialog.findViewById(R.id.returndeposit_button).performClick();
        settle();
        return screen;
    }

    @Test
    public void withdrawalIsRecordedAndIncomeFalls() throws Exception {
        String token = signIn("13800000005");
        Store.user("13800000005").profit = new BigDecimal("20");

        assertTrue(withdraw("8", "rider@example.com").isFinishing());
        assertEquals("提现申请成功，请等待到账", toast());
        // BigDecimal.equals also compares scale, so the backend must hold 12.00, not 12.
        assertEquals(new BigDecimal("12.00"), Store.user("13800000005").profit);
        JSONObject record = post("user/profit", "token", token, "page", "1").getJSONArray("data").getJSONObject(0);
        assertEquals(2, record.getInt("type"));
        assertEquals("8.00", record.getString("profit"));
    }

    @Test
    public void moreThanTheIncomeIsRefused() throws Exception {
        signIn("13800000006");
        Store.user("13800000006").profit = new BigDecimal("20");

        // A refused withdrawal leaves the screen open.
        assertFalse(withdraw("25", "rider@example.com").isFinishing());
        assertEquals("提现金额不能大于可提现收益", toast());
    }
}
