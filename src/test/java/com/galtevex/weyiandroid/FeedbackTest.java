/*
 * Drives a signed-in provider to the feedback screen through the main page, settings and about
 * screens, then sends text and compares the screen's reaction with the feedback list the test
 * server stores on the account. openFeedback gives each test the same path to the screen.
 * feedbackOnServer reads the stored list back, so each UI outcome can be matched against the
 * server's copy.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.Callable;

public class FeedbackTest extends AppTestBase {

    /** Main page, settings, about, feedback: the way a provider gets there. */
    private FeedbackActivity openFeedback() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class).findViewById(R.id.actionbar_lft_text_btn).performClick();
        follow(SettingActivity.class).findViewById(R.id.rel_about).performClick();
        follow(AboutActivity.class).findViewById(R.id.about_feedback_app).performClick();
        return follow(FeedbackActivity.class);
    }

    /**
     * Returns an empty array when the account has no Feedback list yet, so a count of zero can be
     * asserted without a null check.
     */
    private JSONArray feedbackOnServer() throws Exception {
        JSONArray list = server.getAccount("ann@example.com").optJSONArray("Feedback");
        return list != null ? list : new JSONArray();
    }

    @Test
    public void sentFeedbackReachesServerAndThanks() throws Exception {
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.feedbackTextField)).setText("The sound was clear today.");
        feedback.findViewById(R.id.send_feedback_btn).performClick();

        SuccessDialogActivity thanks = follow(SuccessDialogActivity.class);
        assertTrue(texts(thanks.getWindow().getDecorView()).contains("Thank you for your feedback"));
        // The feedback screen is already finishing once the thank-you screen has opened.
        assertTrue(feedback.isFinishing());
        assertEquals("The sound was clear today.", feedbackOnServer().getJSONObject(0).getString("Content"));
    }

    @Test
    public void emptyFeedbackIsRefusedAndCanBeResubmitted() throws Exception {
        FeedbackActivity feedback = openFeedback();
        View resend = feedback.findViewById(R.id.actionbar_rt_text_btn);
        // The toolbar's Send stays hidden while the text field is empty.
        assertTrue(resend.getVisibility() != View.VISIBLE);

        // Send with no text: the server refuses it and the screen stays for another try.
        feedback.findViewById(R.id.send_feedback_btn).performClick();
        assertEquals("Please write your feedback.", startedIntent(AlertDialogActivity.class).getStringExtra("1001"));
        assertTrue(!feedback.isFinishing());
        // The refused send left no entry on the account.
        assertEquals(0, feedbackOnServer().length());

        // With text the toolbar's Send shows; the network is down, then back.
        ((EditText) feedback.findViewById(R.id.feedbackTextField)).setText("Please add Korean.");
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The port is saved so the server comes back on the address the app already uses; starting
        // it on another port would leave the resend aimed at nothing.
        int port = java.net.URI.create(server.getApiUrl()).getPort();
        server.stop();
        resend.performClick();
        final View progress = feedback.findViewById(R.id.custom_progress_circle);
        // The progress circle going away marks the failed post as over, so the screen is checked
        // only after the request has given up.
        waitFor("failed post", new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        // A failed post leaves the screen open with its text for another try.
        assertTrue(!feedback.isFinishing());

        server.start(port);
        resend.performClick();
        follow(SuccessDialogActivity.class);
        // Entry 0 holds the new text, showing that the refused and the failed attempts stored
        // nothing before it.
        assertEquals("Please add Korean.", feedbackOnServer().getJSONObject(0).getString("Content"));
    }
}
