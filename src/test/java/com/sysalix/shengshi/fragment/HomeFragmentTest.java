/*
 * Hosts HomeFragment in a bare FragmentActivity, selects each tab and checks that selecting tab 1
 * saves isrentbike as false. It then detaches and attaches the fragment so its view is made again.
 * Finally rentPages walks the fragment manager and every child manager to count RentBikeFragment
 * instances, and exactly one must be found.
 */
package com.sysalix.shengshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tabbed home page: its tabs switch, and a view made again keeps one rent page. */
public class HomeFragmentTest extends AppTest {

    private static int rentPages(FragmentManager fm) {
        int n = 0;
        for (Fragment f : fm.getFragments()) {
            // Recursion adds the matches from each child manager, so nested pages are counted too.
            n += (f instanceof RentBikeFragment ? 1 : 0) + rentPages(f.getChildFragmentManager());
        }
        return n;
    }

    @Test
    public void tabsSwitchAndAViewMadeAgainKeepsOneRentPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        HomeFragment home = new HomeFragment();
        // commitNow adds the fragment at once, so its tab view exists for the next lines.
        fm.beginTransaction().add(android.R.id.content, home).commitNow();
        idle(50);

        TabLayout tabs = activity.findViewById(R.id.Tab);
        tabs.getTabAt(1).select();
        // The default is true, so this passes only if false was written.
        assertFalse(SpUtil.getBoolean(app, "isrentbike", true));
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        tabs.getTabAt(0).select();
        idle(50);

        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
        idle(50);
        assertEquals(1, rentPages(fm));
    }
}
