/*
 * Submits feedback twice on one screen. A whitespace-only text must give the empty toast and send
 * nothing to the backend. Real text must be stored by the backend with the signed-in phone, and
 * the screen finishes.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;

import stub.backend.Store;

/** Feedback: a text goes to user/feedback; an empty one is refused by the screen itself. */
public class UserFeedbacktActivityTest extends AppTest {

    @Test
    public void aTextIsStoredByTheServerAndABlankOneIsRefused() throws Exception {
        signIn("13800000001");
        UserFeedbacktActivity feedback = start(UserFeedbacktActivity.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content);

        // Three spaces must count as empty.
        content.setText("   ");
        tap(feedback, R.id.right_btn);
        assertEquals("反馈不能为空", toast());
        assertTrue(Store.reports().isEmpty());

        content.setText("刹车有点松，请检查");
        tap(feedback, R.id.right_btn);
        assertEquals("您宝贵的意见我们已经收到", toast());
        assertTrue(feedback.isFinishing());
        // Index 0 holds the only report, since the blank one was never sent.
        assertEquals("刹车有点松，请检查", Store.reports().get(0).get("content"));
        assertEquals("13800000001", Store.reports().get(0).get("phone"));
    }
}
