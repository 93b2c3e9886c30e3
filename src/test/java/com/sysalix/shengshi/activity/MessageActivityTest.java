/*
 * Checks the message list against the stub backend. Each coupon taken through user/getCoupon adds
 * a message, and the list shows them on start. A simulated pull-down drag reloads the list from
 * the server, and a user with no messages sees the empty notice instead.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

/** The user's messages, newest first, and a pull down that reloads them; none shows the empty notice. */
public class MessageActivityTest extends AppTest {

    @Test
    public void listsMessagesAndRefreshesOnPullDown() throws Exception {
        String token = signIn("13800000004");
        post("user/getCoupon", "token", token);
        MessageActivity activity = start(MessageActivity.class);
        ListView list = activity.findViewById(R.id.messgelist);
        assertEquals(1, list.getAdapter().getCount());

        // This coupon is taken after the screen has loaded, so only the refresh can bring the
        // count to two.
        post("user/getCoupon", "token", token);
        View refresh = activity.findViewById(R.id.message_xRefresh);
        // The drag is 300 dp, converted to pixels with the display density, so its length does not
        // depend on the screen.
        float y = 300 * activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
        // The newest message, the one just added, must be row 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("租车券已放入您的账户，30天内有效。", text(list.getAdapter().getView(0, null, list), R.id.mess_content));
        // Once there are rows, the empty notice is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.message_loadingview).getVisibility());
    }

    @Test
    public void noMessagesShowsTheEmptyNotice() throws Exception {
        signIn("13800000005");
        MessageActivity activity = start(MessageActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_loadingview).getVisibility());
        assertEquals("暂无数据", text(activity.getWindow().getDecorView(), R.id.message_loadingview));
    }
}
