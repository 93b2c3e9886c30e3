/*
 * Changes the nickname through its dialog and the avatar through the picture-picker result on the
 * profile screen, then checks both at the backend and on the mine tab. The first test drives the
 * main and profile activities by hand in the order a phone uses them, so the mine tab resumes
 * after the profile screen pauses and has to show the new user data. The avatar is checked by
 * downloading the URL the backend stored with the app's own HTTP client and comparing bytes. The
 * second test checks the extras with which the rows open other screens.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.vise.xsnow.http.ViseHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Request;
import okhttp3.Response;
import stub.backend.Store;

/** The profile: a new nickname and an uploaded avatar, shown on the mine tab; the rows that open other screens. */
public class UserinfoActivityTest extends AppTest {
    /** A 1x1 PNG. */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNg+M8AAAICAQB7CYF4AAAAAElFTkSuQmCC", 0);

    @Test
    public void aNewNicknameAndAvatarReachTheServerAndTheMineTab() throws Exception {
        signIn("13800000001");
        ActivityController<MainActivity1> main = Robolectric.buildActivity(MainActivity1.class).setup();
        settle();
        tap(main.get(), R.id.rbMine);
        // The tab pauses before the profile screen is set up and stops after it, as when one
        // activity opens over another.
        main.pause();
        ActivityController<UserinfoActivity> info = Robolectric.buildActivity(UserinfoActivity.class).setup();
        main.stop();
        settle();
        UserinfoActivity screen = info.get();

        tap(screen, R.id.RLay_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_nikename)).setText("骑手小明");
        dialog.findViewById(R.id.returndeposit_button).performClick();
        settle();
        // The new nickname must be shown on the profile screen once the dialog's request has
        // settled.
        assertEquals("骑手小明", text(screen.getWindow().getDecorView(), R.id.nickname_text));

        File picture = new File(app.getCacheDir(), "avatar.png");
        // The picker only hands back a path, so a real file must exist there for the upload to
        // read.
        Files.write(picture.toPath(), PICTURE);
        tap(screen, R.id.RLay_headicon);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The profile screen asks the picker with request code 21 and reads the chosen file from
        // the image_Path extra.
        assertEquals(21, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_Path", picture.getPath()));
        // The upload is asynchronous; the backend's avatar stays empty until it has stored the
        // picture.
        waitFor(() -> !Store.user("13800000001").avatar.isEmpty());
        Request get = new Request.Builder().url(Store.user("13800000001").avatar).build();
        try (Response served = ViseHttp.client().newCall(get).execute()) {
            assertArrayEquals(PICTURE, served.body().bytes());
        }

        // Back to the mine tab as a phone does: this screen pauses, the tab resumes, then this screen goes.
        info.pause();
        main.restart().resume();
        info.stop().destroy();
        // The mine tab must show the new name after resuming; the test polls because it may appear
        // only later.
        waitFor(() -> text(main.get().getWindow().getDecorView(), R.id.username).equals("骑手小明"));
    }

    @Test
    public void itsRowsOpenPhoneChangePasswordChangeAndVerification() throws Exception {
        signIn("13800000001");
        UserinfoActivity screen = start(UserinfoActivity.class);
        tap(screen, R.id.RLay_phone);
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals(ChagepassandphoneActivity.class.getName(), phone.getComponent().getClassName());
        // The default of true makes this fail if the extra is missing, so the phone row must pass
        // false.
        assertFalse(phone.getBooleanExtra("ischangepass", true));
        tap(screen, R.id.RLay_changepass);
        // The password row must pass true, checked against a default of false.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("ischangepass", false));
        tap(screen, R.id.RLay_Verified);
        assertEquals("CertificationNewActivity", nextStarted());
    }
}
