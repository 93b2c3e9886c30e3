/*
 * Covers the older in-use screen for biz_type "1". After an order is placed straight through post,
 * it shows the store, plate and battery of the rented bike, sends find and return commands, and
 * closes on return. A second test with no order checks that its buttons send nothing and start
 * nothing.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import java.math.BigDecimal;

import stub.backend.Store;

/** The older in-use screen: the device from the server, a command through it, and the return. */
public class IsUsingActivityTest extends AppTest {
    private static final String BIKE = "864512030001011";

    @Test
    public void showsTheRentedBikeCommandsItAndReturnsIt() throws Exception {
        String token = signIn("13800000001");
        // Verification 2 and a balance of 1000 are set so that createOrder can go through for this
        // user.
        Store.user("13800000001").verification = 2;
        Store.user("13800000001").money = new BigDecimal("1000");
        post("order/createOrder", "token", token, "biz_type", "1", "deviceid", BIKE, "attr_id", "2",
                "coupon_id", "0", "ad_code", "440305");
        IsUsingActivity a = start(IsUsingActivity.class, new Intent(app, IsUsingActivity.class).putExtra("biz_type", "1"));
        View screen = a.getWindow().getDecorView();
        assertEquals("门店 ：科技园店", text(screen, R.id.isusing_store));
        assertEquals("车牌 :1000000001", text(screen, R.id.isusing_plate));
        assertEquals("92%", text(screen, R.id.isusing_battery));

        tap(a, R.id.findbike);
        assertEquals("寻车成功", toast());
        tap(a, R.id.returnbike);
        assertEquals("还车成功", toast());
        // Returning removes the rental from the device in the Store.
        assertNull(Store.device(BIKE).rental);
        assertEquals("MainActivity1", nextStarted());
        // the screen of the returned bike closes, and so stops asking for it
        assertTrue(a.isFinishing());
    }

    @Test
    public void beforeAnyDeviceIsShownTheButtonsAskNothing() throws Exception {
        signIn("13800000001");
        IsUsingActivity a = start(IsUsingActivity.class, new Intent(app, IsUsingActivity.class).putExtra("biz_type", "1"));
        tap(a, R.id.duandian);
        tap(a, R.id.duandian_ele);
        // No toast at all: with no device loaded, neither power button answers.
        assertNull(toast());
        tap(a, R.id.navi_ridetostore);
        assertEquals("当前没有门店位置", toast());
        // Without a shop location the navigation tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
