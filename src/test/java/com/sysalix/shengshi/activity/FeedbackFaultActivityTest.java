/*
 * Drives the fault report end to end: the cause grid filled from the server, the empty-form check,
 * two causes picked, a photo returned through the picker, the bike number returned by the scanner,
 * and the final submit that closes the screen.
 */
package com.sysalix.shengshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.sysalix.shengshi.AppTest;
import com.sysalix.shengshi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The fault report: causes from the server, a photo uploaded to it, the scanned number, the report sent. */
public class FeedbackFaultActivityTest extends AppTest {

    @Test
    public void reportsPickedCausesWithAPhotoAndTheScannedNumber() throws Exception {
        signIn("13800000001");
        FeedbackFaultActivity a = start(FeedbackFaultActivity.class);
        GridView causes = a.findViewById(R.id.feedback_FaultCause);
        // The grid holds the seven causes the server returns.
        assertEquals(7, causes.getCount());
        ((EditText) a.findViewById(R.id.content_edit)).setText("刹车没有反应");
        tap(a, R.id.submit_button);
        // A description alone is refused: the bike number and at least one cause are also
        // required.
        assertEquals("车辆编号/故障类型不能为空", toast());

        causes.performItemClick(null, 0, 0);
        // Picking positions 0 and 4 sends two causes together.
        causes.performItemClick(null, 4, 4);
        tap(a, R.id.add_feedback_image);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        File photo = File.createTempFile("fault", ".png");
        // The file only has to exist, since its path is what the picker returns.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_Path", photo.getPath()));
        settle();
        // The returned photo appears as one tile in the image grid.
        assertEquals(1, ((GridView) a.findViewById(R.id.feedback_image_gridview)).getCount());

        tap(a, R.id.scantogetnumber);
        ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertTrue(scanner.intent.getBooleanExtra("isfeedback", false));
        // The scanner answers RESULT_OK with the number in "data", and the form copies it into
        // bike_no.
        shadowOf(a).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("data", "1000000001"));
        assertEquals("1000000001", text(a.getWindow().getDecorView(), R.id.bike_no));

        tap(a, R.id.submit_button);
        assertEquals("您的宝贵意见我们已经收到", toast());
        // A successful submit finishes the screen.
        assertTrue(a.isFinishing());
    }
}
