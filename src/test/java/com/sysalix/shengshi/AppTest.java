package com.sysalix.shengshi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sysalix.shengshi.util.ClickUtils;
import com.sysalix.shengshi.util.SpUtil;
import com.vise.xsnow.http.ViseHttp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;
import stub.backend.Backend;
import stub.backend.Store;

/** Base of the app's tests: the backend stand-in with its seed state, and a phone's main thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The app-wide tap guard is static and outlives a test, while each test's clock starts anew.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", -500L);
    }

    /** Runs the main thread, its clock moving with real time, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(20);
        }
    }

    /** Waits until the network is quiet, then runs what the main thread has due. */
    protected static void settle() {
        waitFor(() -> ViseHttp.client().dispatcher().runningCallsCount() == 0);
        idle(50);
    }

    protected static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** The activity that the app started last, by class name; fails when none was started. */
    protected String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Signs the phone in on the backend by SMS code, as a user who logged in before; returns the token. */
    protected String signIn(String phone) throws Exception {
        post("user/sendSms", "username", phone, "type", "mobilelogin");
        JSONObject reply = post("user/mobilelogin", "username", phone, "captcha", Store.smsCode(phone));
        String token = reply.getJSONObject("data").getJSONObject("userinfo").getString("token");
        SpUtil.putString(app, "token", token);
        SpUtil.putString(app, "mobile", phone);
        return token;
    }

    /** A request straight to the backend, as another phone would make it. */
    protected JSONObject post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(ViseHttp.url(path)).post(form.build()).build();
        try (okhttp3.Response response = ViseHttp.client().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
