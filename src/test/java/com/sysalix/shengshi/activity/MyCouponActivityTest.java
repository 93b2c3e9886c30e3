/*
 * Drives the coupon list through synthetic drags on its refresh view. The first test fills the
 * account after the screen has started, so only a pull-down can show the coupons, then checks each
 * row's state and where a tap leads. The second test shrinks the stub server's page size to one to
 * check a pull-up for the next page, and a refresh that returns nothing.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import stub.backend.Store;

/** The user's coupons by state, the empty state, pulling down to reload them and up for the next page. */
public class MyCouponActivityTest extends AppTest {

    private static void pullDown(View view) {
        // The drag starts at y 10 and ends at 400, a 390-pixel pull down that asks for a reload.
        pull(view, 10, 200, 400, 400);
    }

    /**
     * Takes at most four heights, matched in order to down, move, move and up, with each event 50
     * ms after the one before.
     */
    private static void pull(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        settle();
    }

    @Test
    public void showsCouponsByStateAfterPullAndTheEmptyState() throws Exception {
        String token = signIn("13800000007");
        MyCouponActivity coupons = start(MyCouponActivity.class);
        assertEquals("暂无优惠券", text(coupons.getWindow().getDecorView(), R.id.coupon_loadingview));

        // Two award coupons, the first used on a one-day rental paid from the balance.
        post("user/getCoupon", "token", token);
        post("user/getCoupon", "token", token);
        Store.User user = Store.user("13800000007");
        user.verification = 2;
        user.money = new BigDecimal("400");
        // The coupon at index 1 of the server's list pays for a one-day rental; a balance of 400
        // and verification 2 let the order go through, and that coupon later shows as the used
        // row.
        JSONObject used = post("user/coupon", "token", token).getJSONArray("data").getJSONObject(1);
        post("order/createOrder", "token", token, "biz_type", "1", "deviceid", "1000000001", "attr_id", "1",
                "coupon_id", used.getString("coupon_id"));

        pullDown(coupons.findViewById(R.id.xrefreshview_mycoupon));
        ListView list = coupons.findViewById(R.id.coupon_listview);
        assertEquals(2, list.getAdapter().getCount());
        View usable = list.getAdapter().getView(0, null, list);
        assertEquals("立即使用", text(usable, R.id.coupon_iscanuse));
        assertEquals("满50减10", text(usable, R.id.manjian));
        assertEquals("已使用", text(list.getAdapter().getView(1, null, list), R.id.coupon_iscanuse));

        // Tapping the used row gives only a toast, while tapping the usable row opens the rental
        // screen.
        list.performItemClick(null, 1, 1);
        assertEquals("优惠券已使用或已过期", toast());
        list.performItemClick(null, 0, 0);
        assertEquals("TakeOutActivity", nextStarted());
    }

    @Test
    public void aRefreshThatBringsNothingEmptiesTheListAndALaterPageStillShows() throws Exception {
        // A server that hands out one coupon a page.
        Object seed = ReflectionHelpers.getStaticField(Store.class, "seed");
        // The private seed settings are reached by reflection so that every page from the stub
        // holds one coupon.
        ReflectionHelpers.setField(ReflectionHelpers.getField(seed, "settings"), "page_size", 1);
        String token = signIn("13800000008");
        MyCouponActivity coupons = start(MyCouponActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_listview);
        View refresh = coupons.findViewById(R.id.xrefreshview_mycoupon);

        // Nothing on the first load; then two coupons come, and a pull up brings page 2.
        post("user/getCoupon", "token", token);
        post("user/getCoupon", "token", token);
        // Dragging from 400 up to 10 is a pull-up that brings page 2, and the list must then hold
        // exactly one row.
        pull(refresh, 400, 200, 10, 10);
        idle(100);
        assertEquals(1, list.getChildCount());
        assertEquals("新人券", text(list.getAdapter().getView(0, null, list), R.id.coupon_type));

        // Signed in on another phone, this screen's refresh brings nothing: no row stays.
        signIn("13800000008");
        pullDown(refresh);
        idle(100);
        assertEquals(0, list.getChildCount());
    }
}
