/*
 * Starts the main screen with different states in the stub Store and checks what it does on start.
 * A verified user sees the server's banner and verification text and is sent on to the award
 * screen. An unknown token returns the user to login, and a device owned by a user holding coupons
 * opens the in-use screen. The first test also walks the back key's two-press exit.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** The main screen: home tab from the server, the mine tab, the award and in-use checks, expiry and exit. */
public class MainActivity1Test extends AppTest {

    @Test
    public void loggedInUserSeesHomeThenMine() throws Exception {
        signIn("13800000001");
        Store.user("13800000001").verification = 2;
        MainActivity1 main = start(MainActivity1.class);
        ViewGroup banner = main.findViewById(R.id.banner);
        // Banner child 1 is read right after start and again after 2000 ms of idling, when it must
        // hold a different slide's text.
        assertEquals("新用户注册领5元券", ((TextView) banner.getChildAt(1)).getText().toString());
        idle(2000);
        assertEquals("外卖骑手租车，月租低至199元", ((TextView) banner.getChildAt(1)).getText().toString());
        assertEquals("认证成功", text(main.getWindow().getDecorView(), R.id.shengshitext));
        // Verification 2 in the Store yields the success text and starts the award screen.
        assertEquals("AwardActivity", nextStarted());

        tap(main, R.id.rbMine);
        View mine = main.getWindow().getDecorView();
        assertEquals("用户0001", text(mine, R.id.username));
        assertEquals("13800000001", text(mine, R.id.phone_my));
        assertEquals(View.GONE, main.findViewById(R.id.ismain).getVisibility());

        // A press long after the first one asks again; a quick second press exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出", toast());
        // After 2500 ms the next press counts as a first press again, so it only adds one toast
        // instead of finishing.
        idle(2500);
        int shown = ShadowToast.shownToastCount();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unknownTokenGoesToLogin() {
        SpUtil.putString(app, "token", "expired");
        MainActivity1 main = start(MainActivity1.class);
        assertEquals("LoginActivity", nextStarted());
        assertEquals("登录已过期，请重新登录！", toast());
        assertTrue(main.isFinishing());
        // The expired token is cleared as well as the screen being closed.
        assertEquals("", SpUtil.getString(app, "token"));
    }

    @Test
    public void deviceInUseOpensItsScreen() throws Exception {
        String token = signIn("13800000002");
        post("user/getCoupon", "token", token);
        post("user/getCoupon", "token", token);
        // The device is given to this phone after its two coupons are taken; the screen started
        // must carry business type 1.
        Store.device("1000000001").owner = "13800000002";
        start(MainActivity1.class);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IsUsingNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("biz_type"));
    }
}
