/*
 * Opens settings for a signed-in user and checks the shown version. It follows each link row by
 * starting the screen from the intent that row recorded, and then logs out. Logout must empty the
 * saved token, open login with FLAG_ACTIVITY_CLEAR_TASK so that no earlier screen stays under it,
 * and finish settings.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;

/** Settings: the version, the rows that open about, handbook and join, and log out. */
public class SettingActivityTest extends AppTest {

    @Test
    public void showsTheVersionOpensItsLinksAndLogOutClearsTheTokenAndOpensLogin() throws Exception {
        signIn("13800000001");
        SettingActivity settings = start(SettingActivity.class);
        assertEquals("V 1.0", text(settings.getWindow().getDecorView(), R.id.version_no));

        tap(settings, R.id.rel_us);
        // Starting each target from its intent checks that it opens with the extras settings put
        // in it.
        start(AboutUsActivity.class, shadowOf(app).getNextStartedActivity());
        tap(settings, R.id.rel_use);
        Intent handbook = shadowOf(app).getNextStartedActivity();
        assertEquals("handbook", handbook.getStringExtra("type"));
        start(WebViewActivity.class, handbook);
        tap(settings, R.id.rel_jiameng);
        JoinUsActivity join = start(JoinUsActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("加盟申请", text(join.getWindow().getDecorView(), R.id.title_tv));

        idle(600);
        tap(settings, R.id.loginout_button);
        assertEquals("", SpUtil.getString(app, "token"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Bitwise check: the clear-task bit must be set, whatever other flags the intent carries.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }
}
