/*
 * Opens the trips screen and switches from its default tab to another, checking that the tab
 * indicators swap visibility while the no-trips notice stays shown.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

/** The trips screen: three tabs, each showing that there are no trips (nothing in the app loads any). */
public class MyItineraryActivityTest extends AppTest {

    @Test
    public void tabsSwitchAndShowNoTrips() {
        MyItineraryActivity trips = start(MyItineraryActivity.class);
        assertEquals("暂无行程", text(trips.getWindow().getDecorView(), R.id.itinerary_loadingview));
        assertEquals(View.VISIBLE, trips.findViewById(R.id.view_itinerarybuybike).getVisibility());

        tap(trips, R.id.itinerary_elet);
        assertEquals(View.VISIBLE, trips.findViewById(R.id.view_itineraryelet).getVisibility());
        // The indicator of the tab left behind must be invisible, not gone.
        assertEquals(View.INVISIBLE, trips.findViewById(R.id.view_itinerarybuybike).getVisibility());
        assertEquals(View.VISIBLE, trips.findViewById(R.id.itinerary_loadingview).getVisibility());
    }
}
