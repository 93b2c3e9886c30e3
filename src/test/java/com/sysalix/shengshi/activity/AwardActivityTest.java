/*
 * Signs a phone in, checks that MainActivity1 starts AwardActivity, drives that screen's claim,
 * and confirms the coupon through a direct backend request.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.json.JSONObject;
import org.junit.Test;

/** A new user's main screen opens the award, whose claim puts the coupon in the user's coupons. */
public class AwardActivityTest extends AppTest {

    @Test
    public void newUserClaimsTheCoupon() throws Exception {
        String token = signIn("13800000003");
        start(MainActivity1.class);
        // The recorded intent is reused as is, so AwardActivity starts with whatever extras
        // MainActivity1 gave it.
        Intent award = shadowOf(app).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());

        AwardActivity activity = start(AwardActivity.class, award);
        assertEquals("¥5.00", text(activity.getWindow().getDecorView(), R.id.money_coupon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newuser_coupon).getVisibility());
        tap(activity, R.id.toget_coupon);
        assertEquals("领取成功，新人券已放入您的账户", toast());
        assertTrue(activity.isFinishing());

        // The coupon list is read straight from the backend with the signed-in token, so this
        // checks the stored coupon rather than the screen.
        JSONObject coupons = post("user/coupon", "token", token, "page", "1");
        assertEquals("新人券", coupons.getJSONArray("data").getJSONObject(0).getString("coupon_name"));
    }
}
