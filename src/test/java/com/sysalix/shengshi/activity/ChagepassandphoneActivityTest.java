/*
 * Tests the screen that changes either the password or the phone, chosen by the "ischangepass"
 * extra that open() passes. Each test signs in a fixed user whose stored password the @Before
 * sets, then changes one credential. It expects a jump to the login screen, calls assertNotLogged
 * with the passwords or the old token, and proves the new credential works through logIn.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;

import stub.backend.Store;

/** Changing the password or the phone, as the profile opens this screen for either. */
public class ChagepassandphoneActivityTest extends SignInBase {

    private String token;

    @Before
    public void signedInWithPassword() throws Exception {
        token = signIn("13900001111");
        // Set after signIn so the current password that the password test types is known.
        Store.user("13900001111").password = "abc123";
    }

    private ChagepassandphoneActivity open(boolean password) {
        return start(ChagepassandphoneActivity.class,
                new Intent(app, ChagepassandphoneActivity.class).putExtra("ischangepass", password));
    }

    @Test
    public void changesPasswordThenLogsInWithTheNewOne() {
        ChagepassandphoneActivity screen = open(true);
        type(screen, R.id.input_pass, "abc123");
        type(screen, R.id.comfir_pass, "newpw1");
        // In password mode the third field is the repeat of the new password, so a different value
        // gets the mismatch message.
        type(screen, R.id.input_code, "newpw2");
        tap(screen, R.id.registeruser_button);
        assertEquals("两次输入的密码不一致", toast());
        type(screen, R.id.input_code, "newpw1");
        tap(screen, R.id.registeruser_button);
        assertEquals("LoginActivity", nextStarted());
        assertNotLogged("abc123", "newpw1", "newpw2");
        logIn("13900001111", "newpw1");
    }

    @Test
    public void changesPhoneThenLogsInWithTheNewOne() {
        ChagepassandphoneActivity screen = open(false);
        type(screen, R.id.input_pass, "13900001111");
        type(screen, R.id.comfir_pass, "13900002222");
        tap(screen, R.id.getcodebutton);
        assertEquals("发送成功", toast());
        // The code typed is the one the Store issued for the new number, so the request must have
        // gone to that number.
        type(screen, R.id.input_code, Store.smsCode("13900002222"));
        tap(screen, R.id.registeruser_button);
        assertEquals("修改手机号成功", toast());
        // The saved token is cleared, so the old session ends together with the phone change.
        assertEquals("", SpUtil.getString(app, "token"));
        assertEquals("LoginActivity", nextStarted());
        assertNotLogged(token);
        logIn("13900002222", "abc123");
    }
}
