/*
 * Drives the screen that registers a user or finds a password as a phone user would. It is opened
 * by clicking a view on a real login screen, then filled with a phone, the SMS code the backend
 * Store holds for that phone, and the password twice. Results are checked through the shared
 * SignInBase helpers, which read the next started screen, the saved token and mobile, and the
 * device log. The last test does the same for RegisterActivity, which takes a name, a phone and a
 * password and needs no code.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysalix.shengshi.R;

import org.junit.Test;

import stub.backend.Store;

/**
 * Registering and finding the password, on the screen that the login screen opens for either; and
 * registering on the older screen that the code-login screen opens.
 */
public class RegisterandfindpassActivityTest extends SignInBase {

    /** Opens the screen by the login screen's view, as a user does. */
    private RegisterandfindpassActivity open(int id) {
        LoginActivity login = start(LoginActivity.class);
        idle(600);
        login.findViewById(id).performClick();
        // The click only records an intent; starting the screen from that same intent gives it
        // whatever extras the login screen chose, and those set register or find-password mode.
        return start(RegisterandfindpassActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Phone, the SMS code that the server sent to it, and the password twice. */
    private void fill(RegisterandfindpassActivity screen, String phone, String password) {
        type(screen, R.id.input_phone, phone);
        // The code has to be requested here before Store.smsCode can return one for this phone.
        tap(screen, R.id.getcodebutton);
        type(screen, R.id.input_code, Store.smsCode(phone));
        type(screen, R.id.input_pass, password);
        type(screen, R.id.comfir_pass, password);
    }

    @Test
    public void registersWithTheSmsCodeThenLogsInWithThatPassword() {
        RegisterandfindpassActivity screen = open(R.id.right_btn);
        tap(screen, R.id.shengshixieyi);
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("service", terms.getStringExtra("type"));

        fill(screen, "13900001111", "abc123");
        tap(screen, R.id.registeruser_button);
        // With the agreement box unticked the submit is refused; the tap on shiyong then ticks it.
        assertTrue(toast().startsWith("请先同意"));
        tap(screen, R.id.shiyong);
        tap(screen, R.id.registeruser_button);
        assertLoggedIn("13900001111");
        // Registration logs the user straight in, and the password must not appear in any log
        // line.
        assertNotLogged("abc123");
        logIn("13900001111", "abc123");
    }

    @Test
    public void findsPasswordByCodeThenLogsInWithTheNewOne() throws Exception {
        signIn("13900001111");
        RegisterandfindpassActivity screen = open(R.id.find_pass);
        assertEquals("找回密码", text(screen.getWindow().getDecorView(), R.id.title_tv));
        fill(screen, "13900001111", "reset1");
        tap(screen, R.id.registeruser_button);
        // Finding the password returns to the login screen instead of logging in.
        assertEquals("LoginActivity", nextStarted());
        logIn("13900001111", "reset1");
    }

    @Test
    public void registersOnTheOlderScreenWithoutLoggingThePassword() {
        RegisterActivity screen = start(RegisterActivity.class);
        type(screen, R.id.Register_name, "小王");
        type(screen, R.id.Register_phone, "13900005555");
        type(screen, R.id.Register_pss, "abc123");
        tap(screen, R.id.Register_button);
        assertEquals("LoginActivity", nextStarted());
        assertNotLogged("abc123");
        logIn("13900005555", "abc123");
    }
}
