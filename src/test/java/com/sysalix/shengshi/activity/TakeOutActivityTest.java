/*
 * Covers the rent map with a set GPS fix: it grants location, feeds one location to the
 * LocationManager, opens TakeOutActivity with fromwhere "1", and waits until AMap has shop
 * markers. The first test walks from the nearest marker's shop dialog to its device list, reserves
 * the first device, and follows the countdown bar until it is cancelled. The second reserves
 * through the backend before the map opens, then checks the marker count and that a destroyed map
 * leaves no content observer or late toast behind. The local tap and startNext helpers work on any
 * view root and check the started class.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.bean.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rent map: shops around the phone, a shop's devices, a reservation with its countdown, and its cancel. */
public class TakeOutActivityTest extends AppTest {
    private static final String PHONE = "13800000011";

    @Test
    public void nearShopReservesDeviceCountsDownAndCancels() throws Exception {
        signIn(PHONE);
        // Both tests set the backend user's verification to 2 before opening the map.
        stub.backend.Store.user(PHONE).verification = 2;
        locate(22.5400, 113.9530);
        TakeOutActivity map = start(TakeOutActivity.class, new Intent(app, TakeOutActivity.class).putExtra("fromwhere", "1"));
        AMap amap = ((MapView) map.findViewById(R.id.takeoutmap)).getMap();
        // Markers arrive only after the location and the shop request, so the test polls instead
        // of reading them at once.
        waitFor(() -> !amap.getMapScreenMarkers().isEmpty());
        Marker nearest = amap.getMapScreenMarkers().get(0);
        // The first marker is identified by its shop's address, which is kept as the marker's
        // object.
        assertEquals("深圳市南山区高新南七道12号", ((Store) nearest.getObject()).getCompany());

        amap.performMarkerClick(nearest);
        settle();
        View shop = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's count of 3 matches the three rows the device list shows below.
        assertEquals("3", text(shop, R.id.text_storebike));
        tap(shop, R.id.button_getbikeinfo);
        BikeInfoActivity devices = startNext(BikeInfoActivity.class);
        ListView list = devices.findViewById(R.id.bikeinfo_listview);
        assertEquals(3, list.getCount());

        // Clicking row 0 reserves that device, and the screen then returns to the map, so the next
        // started activity is a new TakeOutActivity.
        list.performItemClick(null, 0, 0);
        settle();
        assertTrue(toast().startsWith("预约成功"));
        map = startNext(TakeOutActivity.class);
        assertEquals(View.VISIBLE, map.findViewById(R.id.Lin_yuyue).getVisibility());
        assertEquals("864512030001011", text(map.getWindow().getDecorView(), R.id.chepai));
        // The countdown is read as mm:ss; right after booking it shows 14 or 15 minutes, e.g.
        // "14:59", and 1.1 s later it must show a different value.
        String left = text(map.getWindow().getDecorView(), R.id.time);
        idle(1100);
        assertTrue(left + " then " + text(map.getWindow().getDecorView(), R.id.time),
                left.matches("1[45]:\\d\\d") && !left.equals(text(map.getWindow().getDecorView(), R.id.time)));

        tap(map, R.id.bu_cancel);
        assertEquals("取消预约成功", toast());
        assertEquals(View.GONE, map.findViewById(R.id.Lin_yuyue).getVisibility());
        // The cancel must reach the backend, not only hide the bar.
        assertNull(stub.backend.Store.device("864512030001011").reservedBy);
        // the cancelled reservation's countdown is over too: no reminder when its time would have run out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        // The latest toast is still the cancel message, so no toast appeared when the fifteen
        // minutes ended.
        assertEquals("取消预约成功", toast());
    }

    @Test
    public void showsEachShopOnceAndLeavesNothingRunningWhenClosed() throws Exception {
        String token = signIn(PHONE);
        stub.backend.Store.user(PHONE).verification = 2;
        // A reservation made before the map opens must show the bar as soon as the map loads.
        post("device/subscribeDevice", "token", token, "deviceid", "864512030001011");
        locate(22.5400, 113.9530);
        ActivityController<TakeOutActivity> screen = Robolectric.buildActivity(TakeOutActivity.class,
                new Intent(app, TakeOutActivity.class).putExtra("fromwhere", "1")).setup();
        AMap amap = ((MapView) screen.get().findViewById(R.id.takeoutmap)).getMap();
        waitFor(() -> !amap.getMapScreenMarkers().isEmpty());
        settle();
        // Each shop must appear as one marker: four here for this point.
        assertEquals(4, amap.getMapScreenMarkers().size());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.Lin_yuyue).getVisibility());

        screen.pause().stop().destroy();
        Uri gps = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // After destroy, no observer of the allowed-location-providers setting may remain
        // registered.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(gps).isEmpty());
        // the reservation's fifteen minutes run out after the map has closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        // Null means no toast at all was shown after the map closed.
        assertNull(toast());
    }

    private void locate(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Time and elapsed realtime are set to now so that the fix reads as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The provider is enabled before the location is fed in.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Unlike the shared tap, this one takes a view root, so it also works inside the shop
        // dialog.
        settle();
    }

    private <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails early, showing the expected and actual class names, if a different screen was
        // started.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }
}
