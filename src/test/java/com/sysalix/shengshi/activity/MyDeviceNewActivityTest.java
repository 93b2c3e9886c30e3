/*
 * Gives one bike to a seeded phone before each test and follows it through the device list. Its QR
 * button opens a screen whose image is decoded back to text with ZXing, and a second user scans
 * that text to bind the bike. A tap on its row saves the device id and opens the in-use screen.
 */
package com.sysalix.shengshi.activity;

import static com.sysalix.shengshi.activity.BindBikeActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Before;
import org.junit.Test;

import stub.backend.Store;

/** The user's devices: an owned bike opens in the in-use screen, and its QR shares it with another user. */
public class MyDeviceNewActivityTest extends AppTest {
    private static final String BIKE = "864512030003017";

    @Before
    public void ownBike() {
        Store.device(BIKE).owner = "13800000001";
        // Ownership time is kept in seconds since the epoch, hence the division by 1000.
        Store.device(BIKE).ownedSince = System.currentTimeMillis() / 1000;
    }

    @Test
    public void anOwnedBikesQrSharesItWithTheUserWhoScansIt() throws Exception {
        signIn("13800000001");
        row(start(MyDeviceNewActivity.class), 0).findViewById(R.id.bike_qrcode).performClick();
        settle();
        // The QR screen is built from the intent that the click started, so it gets the extras the
        // app passed.
        UserQractivity shown = start(UserQractivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("车辆编号:" + BIKE, text(shown.getWindow().getDecorView(), R.id.device_no));
        String code = qr((ImageView) shown.findViewById(R.id.userqr_image));
        // Only the prefix, the bike number then a 3 field, is checked; the decoded text is the
        // failure message.
        assertTrue(code, code.startsWith(BIKE + "&3&"));

        signIn("13800000002");
        BindBikeActivityTest.scan(start(BindBikeActivity.class), code);
        assertEquals("绑定成功", toast());
        View row = row(start(MyDeviceNewActivity.class), 0);
        assertEquals("车辆编号:" + BIKE, text(row, R.id.bike_plate));
        // For the user it was shared with, the bike's QR button is hidden.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.bike_qrcode).getVisibility());
    }

    @Test
    public void anOwnedBikeOpensFromTheListInTheInUseScreen() throws Exception {
        signIn("13800000001");
        MyDeviceNewActivity list = start(MyDeviceNewActivity.class);
        ListView view = (ListView) list.findViewById(R.id.devicenew_list);
        view.performItemClick(row(list, 0), 0, 0);
        assertEquals(BIKE, SpUtil.getString(app, "last_deviceid"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("device_type", 0));

        final IsUsingNewActivity using = start(IsUsingNewActivity.class, open);
        // The plate text arrives only after a request, so the test waits for it rather than
        // asserting at once.
        waitFor(() -> text(using.getWindow().getDecorView(), R.id.isusingnew_plateormodel).equals("3000000001"));
        assertEquals(View.VISIBLE, using.findViewById(R.id.unbindcar).getVisibility());
    }

    /** The text of the QR code that an image view shows. */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Pixels are copied row by row into one int array of width × height ARGB values, the form
        // RGBLuminanceSource reads.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
