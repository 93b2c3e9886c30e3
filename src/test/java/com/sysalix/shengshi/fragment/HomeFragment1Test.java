/*
 * Opens the main screen for a signed-in user and clicks each home entry in turn, reading the
 * screen each click starts. The opens helper strips the package from the started class and, when
 * asked, appends one extra; for example ".activity.TakeOutActivity" with fromwhere 2 gives
 * "TakeOutActivity 2". Before sign-in, the first seeded banner loses its url through reflection on
 * the backend Store's static seed, so a tap on that banner has nothing to open. The shop entry
 * first shows a dialog, whose positive button opens the school screen.
 */
package com.sysalix.shengshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.ChangeEleActivity;
import com.sysalix.shengshi.activity.MainActivity1;
import com.sysalix.shengshi.activity.SchoolBikeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import stub.backend.Store;

/** Each entry of the home tab and its title's message button opens its screen; a banner without a link takes a tap. */
public class HomeFragment1Test extends AppTest {

    private String opens(View view, String extra) {
        view.performClick();
        settle();
        idle(600);
        Intent intent = shadowOf(app).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
        // Extras.get returns the raw value, so an int extra prints as "0" or "1".
        return extra == null ? name : name + " " + intent.getExtras().get(extra);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // The first banner has no link: a tap on it is taken, and the screen goes on.
        Object seed = ReflectionHelpers.getStaticField(Store.class, "seed");
        // The change is made before signIn and before the main screen loads its banners.
        ReflectionHelpers.<List<Map<String, String>>>getField(seed, "banners").get(0).remove("url");
        signIn("13800000006");
        MainActivity1 main = start(MainActivity1.class);
        // The main screen starts AwardActivity first; taking that intent here leaves the later
        // intents to the entries.
        assertEquals("AwardActivity", nextStarted());
        assertEquals("未实名认证", text(main.getWindow().getDecorView(), R.id.shengshitext));
        // A tap on the banner without a url must not fail; nothing is asserted about it.
        main.findViewById(R.id.banner).performClick();

        assertEquals("TakeOutActivity 2", opens(main.findViewById(R.id.Tab_ele), "fromwhere"));
        assertEquals("TakeOutActivity 1", opens(main.findViewById(R.id.carryoutbike_button), "fromwhere"));
        assertEquals("ChangeEleActivity", opens(main.findViewById(R.id.Tab_huandian), null));
        assertEquals("SchoolBikeActivity 0", opens(main.findViewById(R.id.colleagebike_button), "is"));
        assertEquals("CertificationNewActivity", opens(main.findViewById(R.id.notify_rel), null));
        assertEquals("MessageActivity", opens(main.findViewById(R.id.ismain).findViewById(R.id.right_btn), null));

        main.findViewById(R.id.Tab_shangcheng).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("SchoolBikeActivity 1", opens(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "is"));

        Intent shop = new Intent(app, SchoolBikeActivity.class).putExtra("is", 1);
        assertEquals("商城", text(start(SchoolBikeActivity.class, shop).getWindow().getDecorView(), R.id.title_tv));
        ChangeEleActivity change = start(ChangeEleActivity.class);
        idle(1000);
        assertEquals(View.VISIBLE, change.findViewById(R.id.text).getVisibility());
    }
}
