/*
 * Checks the splash screen's routing across two runs. A first launch leads to the welcome screen,
 * and tapping that screen's image clears the saved first-launch flag and goes on to login. A later
 * launch goes to login when no token is saved and to the main screen when one is.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;

/** The splash picks the next screen from the saved first-launch flag and token. */
public class LoadingActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsWelcomeAndItsTapGoesToLogin() {
        start(LoadingActivity.class);
        idle(1000);
        assertEquals("WelcomeActivity", nextStarted());

        WelcomeActivity welcome = start(WelcomeActivity.class);
        tap(welcome, R.id.welcom3_image);
        // The flag is read with a default of true, so this passes only if the tap stored false.
        assertFalse(SpUtil.getBoolean(app, "isfirst", true));
        assertEquals("LoginActivity", nextStarted());
    }

    @Test
    public void laterLaunchGoesToLoginWithoutTokenAndToMainWithOne() {
        SpUtil.putBoolean(app, "isfirst", false);
        start(LoadingActivity.class);
        idle(1000);
        assertEquals("LoginActivity", nextStarted());

        SpUtil.putString(app, "token", "abc");
        start(LoadingActivity.class);
        idle(1000);
        assertEquals("MainActivity1", nextStarted());
    }
}
