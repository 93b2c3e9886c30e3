/*
 * Drives the current real-name form in two steps: step one takes a name and a user type from a
 * dialog, and step two takes a shop from two wheels and three ID photos answered through pick().
 * The first test follows a full submission into the Store, the getVerify endpoint and the home
 * screen's review notice. The second checks the form's own messages for an empty step one and for
 * missing photos, with the stored verification unchanged.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.backend.Store;

/** The live real-name form: name and type, the card photos through the picture selector, a shop, submit. */
public class CertificationNewActivityTest extends AppTest {
    private static final String PHONE = "13800000101";

    @Test
    public void riderSubmitsPhotosAndShopAndHomeShowsUnderReview() throws Exception {
        String token = signIn(PHONE);
        CertificationNewActivity form = start(CertificationNewActivity.class);
        ((EditText) form.findViewById(R.id.turename_edittext)).setText("张三");
        tap(form, R.id.select_type);
        tapInDialog(R.id.select_dialog_comfir); // the first type: 外卖租车
        // bu_next moves on to step two (Le_step2), which holds the shop and photo controls used
        // below.
        tap(form, R.id.bu_next);

        tap(form, R.id.rel_iswaimai);
        Dialog shops = ShadowDialog.getLatestDialog();
        ((WheelView) shops.findViewById(R.id.company_type)).setSelection(1);
        ((WheelView) shops.findViewById(R.id.mendian_type)).setSelection(1);
        // Index 1 in both wheels picks the second company and its second shop, shown in the
        // company label as company and shop joined by a dot.
        tapInDialog(R.id.selectmendian_dialog_comfir);
        assertEquals("福田加盟商.华强北店", text(form.getWindow().getDecorView(), R.id.company));

        pick(form, R.id.idcard_positive, "front.png");
        pick(form, R.id.idcard_negative, "back.png");
        pick(form, R.id.idcard_handheld, "hand.png");
        // All three photo slots are filled before bu_ok; the second test shows the message the
        // form gives when they are not.
        tap(form, R.id.bu_ok);
        assertEquals("提交成功，请等待审核", toast());
        assertEquals("MainActivity1", nextStarted());

        assertEquals(1, Store.user(PHONE).verification);
        // The server keeps the chosen shop id "5" and verify status "0", while the home screen
        // below shows its under-review notice.
        assertEquals("5", post("user/getVerify", "token", token).getJSONObject("data").getString("shop_id"));
        assertEquals("0", post("user/getVerify", "token", token).getJSONObject("data").getString("verify_status"));
        MainActivity1 main = start(MainActivity1.class);
        assertEquals("实名认证审核中，请耐心等待！", text(main.getWindow().getDecorView(), R.id.shengshitext));
    }

    @Test
    public void emptyNameOrMissingPhotosShowTheFormsMessageAndSendNothing() throws Exception {
        signIn(PHONE);
        CertificationNewActivity form = start(CertificationNewActivity.class);
        tap(form, R.id.bu_next);
        assertEquals("真实姓名和用户类型不能为空", toast());
        // A failed step one keeps step two hidden.
        assertEquals(View.GONE, form.findViewById(R.id.Le_step2).getVisibility());

        ((EditText) form.findViewById(R.id.turename_edittext)).setText("张三");
        tap(form, R.id.select_type);
        tapInDialog(R.id.select_dialog_comfir);
        tap(form, R.id.bu_next);
        tap(form, R.id.bu_ok);
        assertEquals("请上传完整的身份证明（正面、反面、手持）", toast());
        // Verification still 0 shows the incomplete form did not submit.
        assertEquals(0, Store.user(PHONE).verification);
    }

    /**
     * Confirms the latest dialog and lets the screen react before the next step.
     */
    private static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Taps a photo slot and answers the picture selector with a picture file, as its screen does. */
    private void pick(Activity form, int slot, String name) throws Exception {
        tap(form, slot);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        // Every photo slot must start the picker with request code 21; the result below is
        // delivered against this same intent.
        assertEquals(21, picker.requestCode);
        File picture = new File(app.getCacheDir(), name);
        // A short file is enough, because only its path goes back to the form.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_Path", picture.getPath()));
        settle();
    }
}
