/*
 * Types the same device number into the plate screen three times while the user's state in the
 * stub Store changes. An unverified user goes to certification, a verified user with no paid
 * rental goes to the price screen, and once the last order is paid the unlock screen opens. type
 * starts a fresh plate screen with scan source 1 each time and settles after setting the text.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import java.math.BigDecimal;

import stub.backend.Store;

/** A typed device number: verification first, then the price screen, then the unlock screen once paid. */
public class PlateInputActivityTest extends AppTest {
    private static final String PHONE = "13800000011";
    private static final String NUMBER = "1000000001";

    @Test
    public void typedNumberLeadsToVerificationThenPriceThenUnlock() throws Exception {
        signIn(PHONE);
        type();
        assertEquals("未实名", toast());
        assertEquals("CertificationActivity", nextStarted());

        Store.user(PHONE).verification = 2;
        Store.user(PHONE).deposit = new BigDecimal("299.00");
        type();
        assertEquals("设备没有缴费", toast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NUMBER, next.getStringExtra("deviceid"));
        PricechargeActivty price = start(PricechargeActivty.class, next);
        GridView options = price.findViewById(R.id.Recharge_depos);
        assertEquals(4, options.getCount());
        assertEquals(NUMBER, text(price.getWindow().getDecorView(), R.id.amount));
        options.performItemClick(null, 1, 1);
        tap(price, R.id.Recharge_button);
        // Tapping pay on the price screen makes an order, but no rental exists until that order is
        // paid.
        assertNull(Store.device(NUMBER).rental);

        assertTrue(Store.payLastOrder(PHONE));
        type();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NUMBER, next.getStringExtra("deviceid"));
        // Option index 1 gives 30 days, so end minus start is 30 × 86400 = 2592000 seconds.
        assertEquals(30 * 86400L, Store.device(NUMBER).rental.endtime - Store.device(NUMBER).rental.starttime);
    }

    private void type() {
        PlateInputActivity plate = start(PlateInputActivity.class, new Intent(app, PlateInputActivity.class).putExtra("scanfrom", "1"));
        ((EditText) plate.findViewById(R.id.input_plate_edt)).setText(NUMBER);
        // Setting the text alone must start the lookup; no button is pressed.
        settle();
    }
}
