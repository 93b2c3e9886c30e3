package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import stub.backend.Store;

/** What the sign-in screens' tests share: typing, and logging in on the login screen as a user does. */
abstract class SignInBase extends AppTest {

    /** A phone whose user granted what the login screen asks for when it opens. */
    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in by phone and password on a fresh login screen; fails unless the main screen opens. */
    void logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.input_phone, phone);
        type(login, R.id.input_pass, password);
        idle(600);
        tap(login, R.id.loginactivity_button);
        assertLoggedIn(phone);
    }

    /** Fails when the app has written any of these to the device log. */
    static void assertNotLogged(String... secrets) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(secret));
            }
        }
    }

    void assertLoggedIn(String phone) {
        assertEquals("MainActivity1", nextStarted());
        assertEquals(Store.user(phone).token, SpUtil.getString(app, "token"));
        assertEquals(phone, SpUtil.getString(app, "mobile"));
    }
}
