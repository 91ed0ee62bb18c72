/*
 * A Robolectric test runs the feedback screen against a local FeedbackServer whose URL goes into
 * the feedback.server.url system property before the activity is built. Submit stays disabled for
 * "  hi  " and is enabled for "Pages freeze". A tag and a picked picture are then added, and the
 * test checks that one post reaches the server with the text, the tag name and the picture as
 * base64. The test waits for the thank-you dialog, and its positive button finishes the activity.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import fast.explorer.web.browser.R;
import feedbackserver.FeedbackServer;
import util.AppContext;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void textTagAndPictureReachTheServerOnlyOnceTheTextIsLongEnough() throws Exception {
        FeedbackServer server = FeedbackServer.start(0, null);
        System.setProperty("feedback.server.url", server.url());
        AppContext.getInstance().setAppStarted(true);
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        EditText input = feedback.findViewById(R.id.feedback_input);
        input.setText("  hi  ");
        assertFalse(feedback.findViewById(R.id.feedback_submit).isEnabled());
        input.setText("Pages freeze");
        assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());

        ((ViewGroup) feedback.findViewById(R.id.feedback_tags)).getChildAt(1).performClick();
        assertEquals(1, ((ViewGroup) feedback.findViewById(R.id.feedback_flex_selected_tags)).getChildCount());
        RecyclerView pictures = feedback.findViewById(R.id.feedback_attachment_recycler);
        // The first attachment cell starts an ACTION_PICK activity for result.
        pictures.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A three-byte temp file is the picked picture. Its bytes are compared again after base64
        // encoding.
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Uri picture = Uri.fromFile(file);
        // RESULT_OK with the file's URI is delivered for the pick intent. After idling, the
        // adapter holds two items.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getAdapter().getItemCount());

        feedback.findViewById(R.id.feedback_submit).performClick();
        // Polls with WeatherTests.await until a dialog appears, which marks the post as done
        // before the server is checked.
        WeatherTests.await("the thanks", () -> ShadowAlertDialog.getLatestDialog() != null);
        List<Map<String, List<String>>> posts = server.posts();
        assertEquals(1, posts.size());
        assertEquals("Pages freeze", posts.get(0).get("content").get(0));
        assertEquals("Slow", posts.get(0).get("tags").get(0));
        // Encoded with NO_WRAP, so the expected value has no line breaks.
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), posts.get(0).get("image").get(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
        server.stop();
    }
}
