/*
 * Opens the school rent map for a user whose device was reserved through the backend. It checks
 * that the reservation bar shows and that the right button reports no device in use, then destroys
 * the screen. After the toasts are reset, sixteen minutes of main-looper time must pass with no
 * new toast, so the countdown has ended with the screen.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.Store;

/** The school rent map with a reservation: its bar, the button to the device in use, and its countdown. */
public class UseInSchoolActivityTest extends AppTest {
    private static final String PHONE = "13800000021";

    @Test
    public void aReservationShowsItsBarAndEndsWithTheScreen() throws Exception {
        String token = signIn(PHONE);
        Store.user(PHONE).verification = 2;
        post("device/subscribeDevice", "token", token, "deviceid", "864512030001011");
        ActivityController<UseInSchoolActivity> screen = Robolectric.buildActivity(UseInSchoolActivity.class,
                new Intent(app, UseInSchoolActivity.class).putExtra("fromwhere", "1")).setup();
        settle();
        UseInSchoolActivity map = screen.get();
        assertEquals(View.VISIBLE, map.findViewById(R.id.Lin_yuyue).getVisibility());
        // This user has a reservation but no rental, hence the toast.
        tap(map, R.id.right_btn);
        assertEquals("无使用中车辆", toast());

        screen.pause().stop().destroy();
        // Clears the earlier toast so that toast() can only see one shown after closing.
        ShadowToast.reset();
        // the reservation's fifteen minutes run out after the map has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertNull(toast());
    }
}
