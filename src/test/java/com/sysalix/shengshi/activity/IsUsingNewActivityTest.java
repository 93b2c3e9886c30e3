/*
 * Tests the current in-use screen against the backend Store and, for the Bluetooth case,
 * LockStandIn. rent() signs in a verified user with a balance and places one order per device
 * pair. open() starts the screen for biz_type "1" and waits until the battery value is filled.
 * poll() advances the main looper by ten seconds so the screen's periodic refresh runs. The tests
 * cover showing and commanding a rented bike, Bluetooth commands for a device the server can't
 * reach, navigation to the shop, returning, switching between held devices, the empty case, and
 * the end of the poll with the screen.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.map.NaviActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

import stub.backend.Store;
import stub.device.LockStandIn;

/** The in-use screen of a user who rents a device, against the backend and the lock stand-ins. */
public class IsUsingNewActivityTest extends AppTest {
    private static final String PHONE = "13800000001";
    private static final String BIKE = "864512030001011";
    /**
     * A device the server can't reach, so its commands must go over Bluetooth.
     */
    private static final String OFFLINE_BIKE = "864512030001078";
    private static final String BATTERY = "864512030002019";

    /** Signs in, then rents each device (biz type, IMEI) for a month from a balance, as the price screen would. */
    private void rent(String... devices) throws Exception {
        String token = signIn(PHONE);
        Store.user(PHONE).verification = 2;
        Store.user(PHONE).money = new BigDecimal("2000");
        // devices holds pairs, with biz types at even indexes and IMEIs at odd ones; an odd-length
        // array would fail at devices[i + 1].
        for (int i = 0; i < devices.length; i += 2) {
            // Biz type "1" gets attr_id "2", and every other biz type gets "6".
            post("order/createOrder", "token", token, "biz_type", devices[i], "deviceid", devices[i + 1],
                    "attr_id", devices[i].equals("1") ? "2" : "6", "coupon_id", "0", "ad_code", "440305");
        }
    }

    private IsUsingNewActivity open() {
        final IsUsingNewActivity a = start(IsUsingNewActivity.class,
                new Intent(app, IsUsingNewActivity.class).putExtra("biz_type", "1"));
        // A non-empty battery value shows the device's answer has reached the screen.
        waitFor(() -> !text(a, R.id.remainingbattery_value).isEmpty());
        return a;
    }

    /**
     * Overloads the inherited text(View, int) for an Activity by reading from its decor view.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lets the screen's ten-second poll run and answer. */
    private static void poll() {
        // idleFor moves the main looper's clock forward ten seconds, which fires a refresh posted
        // for that delay; settle then lets its answer land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
    }

    @Test
    public void showsTheDeviceFromTheServerAndLocksAndUnlocksItThere() throws Exception {
        rent("1", BIKE);
        IsUsingNewActivity a = open();
        // 92% and 55km are the seeded device's values as the server returns them.
        assertEquals("92%", text(a, R.id.remainingbattery_value));
        assertEquals("55km", text(a, R.id.remainingmileage_value));
        // a month, less the seconds since renting
        assertTrue(text(a, R.id.isusing_remainingtime).matches("30天0小时|29天23小时"));
        assertEquals("已锁", text(a, R.id.isusingnew_lockstatus));

        tap(a, R.id.isusingnew_unlockbikeorele);
        assertEquals("开锁成功", toast());
        // The server has recorded the unlock ("0"), but the screen's lock label changes only after
        // the next poll reads it back.
        assertEquals("0", Store.device(BIKE).lock);
        poll();
        assertEquals("未锁", text(a, R.id.isusingnew_lockstatus));

        tap(a, R.id.isusingnew_lockbikeorele);
        // Locking sets "1" in the Store; again the label follows only on the next poll.
        assertEquals("1", Store.device(BIKE).lock);
        poll();
        assertEquals("已锁", text(a, R.id.isusingnew_lockstatus));
    }

    @Test
    public void offlineDeviceIsCommandedOverBluetooth() throws Exception {
        // Bluetooth is enabled and LockStandIn installed for the offline bike before renting and
        // opening, so both are in place when the screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LockStandIn.install(OFFLINE_BIKE);
        rent("1", OFFLINE_BIKE);
        final IsUsingNewActivity a = open();
        final TextView bluetooth = a.findViewById(R.id.bluetooth_status);
        // The commands below wait until the Bluetooth status shows its top drawable.
        waitFor(() -> bluetooth.getCompoundDrawables()[1] != null);

        int[] controls = {R.id.isusingnew_unlockbikeorele, R.id.isusingnew_lockbikeorele,
                R.id.isusingnew_findbikeorele, R.id.isusingnew_opencushion};
        String[] answers = {"开锁成功", "锁车成功", "寻车成功", "开坐垫成功"};
        // Each control is tapped in turn and its own answer awaited before the next tap, so the
        // four commands never overlap.
        for (int i = 0; i < controls.length; i++) {
            final String answer = answers[i];
            tap(a, controls[i]);
            waitFor(() -> answer.equals(toast()));
        }
        // the server, which can't reach the device, was not asked
        assertEquals("1", Store.device(OFFLINE_BIKE).lock);
    }

    @Test
    public void navigatesFromThePhonesPlaceToTheShopInTheApp() throws Exception {
        // Location permission, an enabled GPS provider and a simulated fix at 22.55, 113.95 are
        // all set before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5500);
        here.setLongitude(113.9500);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        rent("1", BIKE);
        IsUsingNewActivity a = open();

        tap(a, R.id.right_btn);
        // The menu is a popup window, so its content view is reached through the shadow
        // application rather than through the dialog helper.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Re_navitostore).performClick();
        Intent navi = shadowOf(app).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        // The captured intent itself is started, so the navigation screen receives the same
        // extras.
        NaviActivity n = start(NaviActivity.class, navi);
        assertEquals("科技园店", text(n, R.id.navi_storename));
        // a straight line of about 1.1 km from the phone's place to the shop
        int metres = Integer.parseInt(text(n, R.id.navi_distance).replace("米", ""));
        // The distance is read as whole metres after stripping 米, and must fall between 1050 and
        // 1150.
        assertTrue(String.valueOf(metres), metres > 1050 && metres < 1150);

        tap(n, R.id.iv_to_there);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.gaode_navi).performClick();
        // The gaode_navi choice without that map app installed gives a message and starts nothing;
        // the in-app choice then starts RouteNaviActivity.
        assertEquals("尚未安装高德地图", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        choice.findViewById(R.id.self_navi).performClick();
        assertEquals("RouteNaviActivity", nextStarted());
    }

    @Test
    public void returningEndsTheRideAndGoesBackToMain() throws Exception {
        rent("1", BIKE);
        // a rental of five hours
        Store.device(BIKE).rental.endtime = Store.device(BIKE).rental.starttime + 5 * 3600;
        IsUsingNewActivity a = open();
        tap(a, R.id.isuingnew_returnbike);
        Dialog deposit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) deposit.findViewById(R.id.showsale_text)).getText().toString().endsWith("您现在已租0天"));
        assertEquals("续租", ((TextView) deposit.findViewById(R.id.depositcancel_button)).getText().toString());
        deposit.findViewById(R.id.returndeposit_button).performClick();
        settle();
        assertEquals("还车成功", toast());
        assertNull(Store.device(BIKE).rental);
        assertEquals("MainActivity1", nextStarted());
        assertTrue(a.isFinishing());

        start(MainActivity1.class);
        // Drains every activity that Main starts; none may be the in-use screen, since nothing is
        // in use after the return. Intents without a component compare as null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(IsUsingNewActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void switchesToAnotherDeviceTheUserHolds() throws Exception {
        // Rents a bike and a battery; the screen first opens titled as the battery rental.
        rent("1", BIKE, "2", BATTERY);
        IsUsingNewActivity a = open();
        assertEquals("外卖租电", text(a, R.id.title_tv));

        tap(a, R.id.right_btn);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Re_selectdevice).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        android.widget.ListView list = select.findViewById(R.id.isselectdailog_lv);
        assertEquals(2, list.getCount());
        // Row 1 of the two holds the bike; it is clicked with the row's own view before selectok
        // confirms it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        select.findViewById(R.id.selectok_button).performClick();
        settle();
        assertEquals("外卖租车", text(a, R.id.title_tv));
        assertEquals("1000000001", text(a, R.id.isusingnew_plateormodel));

        // once the chosen bike is returned, the screen opens on the battery still held
        tap(a, R.id.isuingnew_returnbike);
        ShadowDialog.getLatestDialog().findViewById(R.id.returndeposit_button).performClick();
        settle();
        assertEquals("外卖租电", text(open(), R.id.title_tv));
    }

    @Test
    public void withNothingInUseItsButtonsAskNothing() throws Exception {
        signIn(PHONE);
        IsUsingNewActivity a = start(IsUsingNewActivity.class, new Intent(app, IsUsingNewActivity.class).putExtra("biz_type", "1"));
        tap(a, R.id.isusingnew_location);
        // With no device loaded the location button reports no position, and the device selection
        // list below is empty.
        assertEquals("当前没有位置信息", toast());
        tap(a, R.id.isuingnew_Renewal);
        tap(a, R.id.right_btn);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Re_selectdevice).performClick();
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.isselectdailog_lv)).getCount());
    }

    @Test
    public void confirmingTheShownDeviceKeepsOnePollThatEndsWithTheScreen() throws Exception {
        rent("1", BIKE);
        // Built with its own controller rather than start(), so the test can pause, stop and
        // destroy it later.
        ActivityController<IsUsingNewActivity> screen = Robolectric.buildActivity(IsUsingNewActivity.class,
                new Intent(app, IsUsingNewActivity.class).putExtra("biz_type", "1")).setup();
        settle();
        tap(screen.get(), R.id.right_btn);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.Re_selectdevice).performClick();
        // Confirms the device already shown; this must not leave a second refresh loop running.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectok_button).performClick();
        settle();
        screen.pause().stop().destroy();
        // the shop takes the bike back after the screen has closed; no poll asks for it any more
        Store.device(BIKE).rental = null;
        poll();
        // No toast after ten more seconds: no refresh ran once the screen was destroyed, even
        // though the bike is now unrented.
        assertNull(toast());
    }
}
