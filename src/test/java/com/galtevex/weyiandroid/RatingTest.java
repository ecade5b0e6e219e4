package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** A phone tall enough to show the three questions of the stand-in server at once. */
@Config(qualifiers = "w411dp-h891dp")
public class RatingTest extends AppTestBase {

    private static final String ANN = "ann@example.com";

    /** The provider takes a client's voice request on the main page; the client then finishes it. */
    private int serveAndFinishVoiceSession() throws Exception {
        int id = acceptFirstRequest(onlineAsAnn(), new JSONObject().put("Type", "voice"));
        waitForTask(id, "task accepted", "ACCEPTED|CONNECTING|LISTENING");
        server.setNextAction(id, "RequestFinished");
        waitForTask(id, "session finished", "FINISHED");
        return id;
    }

    private void waitForTask(final int id, String what, final String states) {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject task = server.getTask(id);
                return task.getString("State").matches(states) && (!states.equals("FINISHED") || task.getBoolean("Closed"));
            }
        });
    }

    private RatingBar bar(ListView list, int row) {
        return (RatingBar) list.getChildAt(row).findViewById(R.id.rating_ratingBar);
    }

    @Test
    public void finishedSessionIsRatedAndTheAnswerPageOpens() throws Exception {
        int id = serveAndFinishVoiceSession();
        RatingActivity rating = follow(RatingActivity.class);
        final ListView list = (ListView) rating.findViewById(R.id.rating_listview);
        waitFor("questions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        assertTrue(texts(list).contains("How was the sound quality?"));

        int[] scores = {4, 5, 2};
        for (int row = 0; row < 3; row++) {
            // The screen drops a change within 200 ms (wall clock) of the one before, as a touch
            // burst: a person's taps are further apart.
            Thread.sleep(250);
            bar(list, row).setRating(scores[row]);
        }
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).contains("Excellent"));
        // Scrolling hands the third row's view to the first question again; its answer stays.
        Thread.sleep(250);
        list.getAdapter().getView(0, list.getChildAt(2), list);

        // The first submit fails on a network that is down; the screen stays and Next sends again.
        int port = java.net.URI.create(server.getApiUrl()).getPort();
        server.stop();
        rating.findViewById(R.id.rating_next_button).performClick();
        final View progress = rating.findViewById(R.id.custom_progress_circle);
        waitFor("failed submit", new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        assertTrue(!rating.isFinishing());
        server.start(port);
        rating.findViewById(R.id.rating_next_button).performClick();

        Intent page = startedIntent(WebViewActivity.class);
        assertTrue(rating.isFinishing());
        assertEquals(server.getBaseUrl() + "pages/Rating/" + id + "?lang=1", page.getStringExtra("1008"));
        JSONArray sent = server.getTask(id).getJSONArray("Rating");
        for (int row = 0; row < 3; row++)
            assertEquals(scores[row], sent.getJSONObject(row).getInt("Score"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("1008"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.actionbar_rt_text_btn).performClick();
        startedIntent(MainPageActivityLite.class);
    }

    /** Without a finished, unrated session the server has no questions: the main page returns at once. */
    @Test
    public void noQuestionsReturnToMainPage() throws Exception {
        signIn(ANN, "secret107");
        // The intent the main page sends when a session ends.
        Robolectric.buildActivity(RatingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)).setup();
        startedIntent(MainPageActivityLite.class);
    }
}
