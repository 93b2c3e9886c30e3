/*
 * Each test rents a bike through the backend's order API, opens UnlockActivity for it and lets the
 * screen run. A server unlock shows a toast, opens the in-use screen and leaves the device's lock
 * at "0". For the bike whose lock is installed as a LockStandIn, with Bluetooth on, the unlock
 * goes over Bluetooth and reports its own toast. Leaving the screen midway must stop its pending
 * work.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;

import stub.backend.Store;
import stub.device.LockStandIn;

/** Unlocking a rented bike: through the server, or over Bluetooth when the server can't reach it; leaving midway. */
public class UnlockActivityTest extends AppTest {
    private static final String PHONE = "13800000011";

    @Test
    public void serverUnlocksAndOpensInUseScreen() throws Exception {
        unlock("864512030001011");
        assertEquals("开锁成功", toast());
        // The in-use screen opens after a delay, so the test polls for the started intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("IsUsingNewActivity", nextStarted());
        assertEquals("0", Store.device("864512030001011").lock);
    }

    @Test
    public void offlineBikeUnlocksOverBluetooth() throws Exception {
        // Bluetooth has to be on for the Bluetooth path, and install makes a lock answer for this
        // IMEI.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LockStandIn.install("864512030001078");
        unlock("864512030001078");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("IsUsingNewActivity", nextStarted());
        assertEquals("开锁:成功", toast());
    }

    @Test
    public void leavingMidwayOpensNoScreenLater() throws Exception {
        ActivityController<UnlockActivity> screen = unlock("864512030001011");
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Fifteen seconds of main-looper time would run any delayed start still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Rents the bike for a day from the balance, as the price screen leaves it, and opens the unlock screen. */
    private ActivityController<UnlockActivity> unlock(String imei) throws Exception {
        String token = signIn(PHONE);
        Store.user(PHONE).verification = 2;
        Store.user(PHONE).money = new BigDecimal("400.00");
        // The order must succeed, with code 0, before the screen opens.
        assertEquals(0, post("order/createOrder", "token", token, "deviceid", imei, "attr_id", "1").getInt("code"));
        SpUtil.putString(app, "isele", "1");
        ActivityController<UnlockActivity> screen = Robolectric.buildActivity(UnlockActivity.class,
                new Intent(app, UnlockActivity.class).putExtra("deviceid", imei).putExtra("biz_type", "1")).setup();
        // Lets the screen's first requests and posted work run before the caller reads results.
        settle();
        return screen;
    }
}
