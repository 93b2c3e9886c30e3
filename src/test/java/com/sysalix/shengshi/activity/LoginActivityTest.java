/*
 * Drives the login screens against the stub backend. It covers a phone and SMS code login, and an
 * empty or wrong password that keeps the user on the screen with no token saved. It covers a
 * WeChat attempt answered as cancelled that leaves the form working, and the code-login screen
 * reporting a request that no server answers.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;
import com.vise.xsnow.http.ViseHttp;

import org.junit.Test;

import stub.backend.Store;

/**
 * The login screen: by SMS code, the password rules, and WeChat answered as a user who cancelled; and
 * the separate code-login screen.
 */
public class LoginActivityTest extends SignInBase {

    @Test
    public void logsInWithPhoneAndSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        // The form is switched to code mode before typing, so the second field takes the SMS code
        // that the stub Store holds for this phone.
        tap(login, R.id.login_bycode);
        type(login, R.id.input_phone, "13900003333");
        idle(600);
        tap(login, R.id.getcode);
        type(login, R.id.input_pass, Store.smsCode("13900003333"));
        idle(600);
        tap(login, R.id.loginactivity_button);
        assertLoggedIn("13900003333");
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsItsMessageAndStays() throws Exception {
        signIn("13900001111");
        Store.user("13900001111").password = "abc123";
        // The token that signIn saved is cleared so the screen starts signed out; the last
        // assertion expects it still empty after both failed attempts.
        SpUtil.putString(app, "token", null);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.input_phone, "13900001111");
        idle(600);
        // Only the phone is typed, so this tap must give the empty-field toast.
        tap(login, R.id.loginactivity_button);
        assertEquals("密码或验证码不能为空", toast());
        type(login, R.id.input_pass, "abc124");
        idle(600);
        tap(login, R.id.loginactivity_button);
        assertEquals("账号或密码错误", toast());
        // No screen may be started after the wrong password.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", SpUtil.getString(app, "token"));
    }

    @Test
    public void cancelledWeChatLeavesTheScreenUsable() throws Exception {
        signIn("13900001111");
        Store.user("13900001111").password = "abc123";
        LoginActivity login = start(LoginActivity.class);
        idle(600);
        // WeChat is answered as a user who cancelled; the same screen must then still log in by
        // password.
        tap(login, R.id.login_byWechat);
        assertEquals("您取消了授权", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(login, R.id.input_phone, "13900001111");
        type(login, R.id.input_pass, "abc123");
        idle(600);
        tap(login, R.id.loginactivity_button);
        assertLoggedIn("13900001111");
    }

    @Test
    public void codeLoginScreenTellsOfAFailedRequest() {
        LoginActivitybycode screen = start(LoginActivitybycode.class);
        // The base URL is changed after the screen has started, so the tap's login request goes to
        // the unreachable address.
        ViseHttp.CONFIG().baseUrl("http://127.0.0.1:9/api/"); // no server answers: as with no network
        type(screen, R.id.login_phone, "13900001111");
        type(screen, R.id.login_pass, "abc123");
        tap(screen, R.id.login_button);
        assertEquals("网络错误", toast());
    }
}
