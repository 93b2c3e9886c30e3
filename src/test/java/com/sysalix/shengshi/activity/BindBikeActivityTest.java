package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Binding a bike by scanning its QR (lot_id&type&share_id) through device/scanBind. */
public class BindBikeActivityTest extends AppTest {
    /** The QR sticker of a bought bike of the seed. */
    private static final String STICKER = "864512030003017&3&K7Q2M9";

    @Test
    public void aBoughtBikesQrBindsItUnderTheBoughtTabAndASecondScanShowsTheServersMessage() throws Exception {
        signIn("13800000001");
        scan(start(BindBikeActivity.class), STICKER);
        assertEquals("绑定成功", toast());
        assertEquals("MyDeviceNewActivity", nextStarted());
        assertEquals("车辆编号:864512030003017", text(row(start(MyDeviceNewActivity.class), 0), R.id.bike_plate));

        BindBikeActivity again = start(BindBikeActivity.class);
        scan(again, STICKER);
        assertEquals("您是该车辆的车主，无需绑定", toast());
        assertFalse(again.isFinishing());
    }

    /** Opens the scanner and hands back its reading as the scanner does: result 1001 with the text in "data". */
    static void scan(BindBikeActivity bind, String text) {
        tap(bind, R.id.bindbike_add);
        ShadowActivity.IntentForResult scanner = shadowOf(bind).getNextStartedActivityForResult();
        assertTrue(scanner.intent.getBooleanExtra("isbind", false));
        shadowOf(bind).receiveResult(scanner.intent, 1001, new Intent().putExtra("data", text));
        settle();
    }

    static View row(MyDeviceNewActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.devicenew_list);
        return view.getAdapter().getView(position, null, view);
    }
}
