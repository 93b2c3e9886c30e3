/*
 * Exercises the older real-name form: the plate input opens it for a fresh user, then its shop
 * wheel picker, ID-card picture dialog and submit are driven. A second test checks the shop picker
 * when the company request fails. Both tests replace the JVM-wide default ProxySelector through
 * offline(), which routes every outside host to a closed local port. restoreProxy puts the saved
 * selector back after each test so later tests keep their network.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.vise.xsnow.http.ViseHttp;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stub.backend.Store;

/** The older form that the plate input opens for a user with no real name yet. */
public class CertificationActivityTest extends AppTest {
    private static final String PHONE = "13800000102";
    /**
     * Captured when the test instance is built, before any test replaces the default, so it holds
     * the selector to put back.
     */
    private final ProxySelector system = ProxySelector.getDefault();

    @After
    public void restoreProxy() {
        ProxySelector.setDefault(system);
    }

    @Test
    public void plateInputOpensItAndItsPickersAndUploadSubmit() throws Exception {
        signIn(PHONE);
        EditText plate = start(PlateInputActivity.class).findViewById(R.id.input_plate_edt);
        // For this user, entering a plate makes the plate screen start the older form, which
        // nextStarted checks.
        plate.setText("1000000001");
        settle();
        assertEquals("CertificationActivity", nextStarted());

        offline(); // the screen's IP-location call fails here, as with no network
        CertificationActivity form = start(CertificationActivity.class);
        ((EditText) form.findViewById(R.id.input_phone)).setText("李四");
        tap(form, R.id.recentbywaimai);
        Dialog shops = ShadowDialog.getLatestDialog();
        ((WheelView) shops.findViewById(R.id.select_type)).setSelection(1);
        ((WheelView) shops.findViewById(R.id.mendian_type)).setSelection(1);
        // Index 1 in both wheels picks the second company and the second shop under it; the
        // wmmendian label then shows the confirmed pick.
        shops.findViewById(R.id.select_dialog_comfir).performClick();
        assertEquals("示例加盟商二天河百货店", text(form.getWindow().getDecorView(), R.id.wmmendian));

        tap(form, R.id.updateIdCard);
        ShadowDialog.getLatestDialog().findViewById(R.id.IdCard_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "idcard.png");
        // Writes a short file at the path the picker result hands back, so the form finds a real
        // file to send.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The picture comes back as a path under "image_Path", the key the form reads from the
        // picker's result.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_Path", picture.getPath()));
        ShadowDialog.getLatestDialog().findViewById(R.id.idcard_dialog_comfir).performClick();
        settle();

        ((CheckBox) form.findViewById(R.id.readok_checkbox)).setChecked(true);
        tap(form, R.id.registeruser_button);
        // Submitting with the agreement box checked moves the stored user to verification 1.
        assertEquals(1, Store.user(PHONE).verification);

        // The student card's dialog, confirmed with no picture picked in it, sends no picture.
        tap(form, R.id.recentbystudent);
        ShadowDialog.getLatestDialog().findViewById(R.id.idcard_dialog_comfir).performClick();
        settle();
        assertEquals("请选择要上传的图片", toast());
    }

    @Test
    public void shopPickerOpensEmptyWhenTheCompanyRequestFailed() throws Exception {
        signIn(PHONE);
        offline();
        ViseHttp.CONFIG().baseUrl("http://127.0.0.1:9/api/"); // no server answers: as with no network
        CertificationActivity form = start(CertificationActivity.class);
        tap(form, R.id.recentbywaimai);
        // With no company list loaded the wheel has no selected item, yet the dialog still opens.
        assertNull(((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.select_type)).getSelectionItem());
    }

    /** Sends every call to a host other than this machine to a closed local port. */
    private static void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Nothing is recorded here: the refused connection is the intended result.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
