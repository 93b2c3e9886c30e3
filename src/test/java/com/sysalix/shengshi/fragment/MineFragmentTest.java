/*
 * Opens the main screen, switches to the mine tab and clicks each menu entry, checking the screen
 * it starts. ids and screens are parallel arrays: entry i must open screens[i], so both arrays
 * must change together.
 */
package com.sysalix.shengshi.fragment;

import static org.junit.Assert.assertEquals;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.MainActivity1;

import org.junit.Test;

/** Each menu entry of the mine tab opens its screen. */
public class MineFragmentTest extends AppTest {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        signIn("13800000007");
        MainActivity1 main = start(MainActivity1.class);
        // Takes the AwardActivity that the main screen starts first, so each nextStarted below
        // sees its own entry's screen.
        assertEquals("AwardActivity", nextStarted());
        tap(main, R.id.rbMine);
        int[] ids = {R.id.user_info, R.id.user_history, R.id.user_friend, R.id.user_wallet, R.id.feedback,
                R.id.user_setting, R.id.myDevice, R.id.bindbike_buy, R.id.user_feedback};
        String[] screens = {"UserinfoActivity", "MyItineraryActivity", "InviteFriendsActivity", "MyWalletActivity",
                "FeedbackFaultActivity", "SettingActivity", "MyDeviceNewActivity", "BindBikeActivity", "UserFeedbacktActivity"};
        for (int i = 0; i < ids.length; i++) {
            idle(600);
            tap(main, ids[i]);
            assertEquals(screens[i], nextStarted());
        }
    }
}
