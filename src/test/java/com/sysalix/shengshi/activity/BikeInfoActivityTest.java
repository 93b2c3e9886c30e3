/*
 * Drives the shop device list against the backend Store with two users: phone ...22 reserves
 * devices through post calls, while phone ...11 signs in afterwards and opens the screens. Opening
 * shop "5" checks the empty-state view. Opening shop "1" and then moving the other user's
 * reservation onto device ...011 before the tap checks that the screen shows the server's refusal
 * and leaves that reservation with the other user.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import stub.backend.Store;

/** A shop's devices: its empty page, and a device that another phone reserved first. */
public class BikeInfoActivityTest extends AppTest {

    @Test
    public void emptyShopShowsNoDataAndTakenDeviceShowsServerMessage() throws Exception {
        String other = signIn("13800000022");
        Store.user("13800000022").verification = 2;
        post("device/subscribeDevice", "token", other, "deviceid", "864512030001086", "biz_type", "1");
        signIn("13800000011");
        Store.user("13800000011").verification = 2;

        BikeInfoActivity empty = start(BikeInfoActivity.class, shop("5"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
        assertEquals("暂无数据", text(empty.getWindow().getDecorView(), R.id.nodata));

        BikeInfoActivity shop = start(BikeInfoActivity.class, shop("1"));
        // The reservation moves only after the list has loaded, so the list still offers the
        // device and only the server's answer can refuse the tap.
        post("device/cancelSubscribeDevice", "token", other);
        post("device/subscribeDevice", "token", other, "deviceid", "864512030001011", "biz_type", "1");
        ((ListView) shop.findViewById(R.id.bikeinfo_listview)).performItemClick(null, 0, 0);
        settle();
        assertEquals("该设备已被预约或使用，请选择其他设备", toast());
        assertEquals("13800000022", Store.device("864512030001011").reservedBy);
    }

    private Intent shop(String id) {
        return new Intent(app, BikeInfoActivity.class).putExtra("id", id).putExtra("biz_type", "1");
    }
}
