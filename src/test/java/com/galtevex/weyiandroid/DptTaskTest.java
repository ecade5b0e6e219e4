/*
 * Drives the DPT text task dialog from the main page against the backend server and checks both
 * the dialog's views and the server's task state and request log. A request is queued on the
 * server, its row's accept button is tapped, the request dialog is accepted, and the task dialog
 * is found under the tag "DPTTextChat" once its chat list holds a row. page and taskId are shared:
 * acceptRequest, acceptNext or a test sets them, and fragment, task and the path checks read them.
 * Logged requests are searched newest first, so each check sees the latest call to a path.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * The DPT text task: a document request accepted on the main page (or recovered for a provider in
 * DPT service) opens the text task dialog, which loads the client's block, sends the typed
 * translation, submits it, or denies or escalates the request.
 */
public class DptTaskTest extends AppTestBase {

    /**
     * Base64 text sent as the request's ImageData; the test only checks that the block's image is
     * fetched and shown.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private MainPageActivityLite page;
    private int taskId;

    /** Ann goes online, a client asks for a document translation, and she accepts it in its row. */
    private TextChatDialogFragment acceptRequest(JSONObject request) throws Exception {
        // The device plays any clip for a second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Every data source gets the same info, a 1000 ms clip with no preparation delay, so
            // any audio data can be loaded.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // The player info is set before the main page exists, so the first request can already
        // play its clip.
        page = onlineAsAnn();
        return acceptNext(request);
    }

    private TextChatDialogFragment acceptNext(JSONObject request) throws Exception {
        // The request is typed DPT and addressed to the signed-in account; the returned id is
        // stored as taskId, so a second call moves every later check to the new task.
        taskId = server.addRequest(request.put("Type", "DPT").put("Email", "ann@example.com"));
        final ListView rows = (ListView) page.findViewById(R.id.request_list);
        waitFor("the request's row", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper's clock by 3 s so its timed posts run, until the
                // request's row shows.
                advance(3000);
                return rows.getAdapter().getCount() > 0;
            }
        });
        // The row is built straight from the adapter, so the click does not depend on the list
        // having laid out its children.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.dpt_accept_button).performClick();
        waitForDialog(page, "Request Dialog");
        // The second alert button accepts the request.
        dialogView(page, "Request Dialog").findViewById(R.id.alert_second_button).performClick();
        return openedTask();
    }

    private TextChatDialogFragment openedTask() {
        // A row in the chat list shows the client's block has loaded; the fragment may not exist
        // yet when polling starts.
        waitFor("the loaded block", new Callable<Boolean>() {
            public Boolean call() {
                TextChatDialogFragment task = (TextChatDialogFragment) fragment("DPTTextChat");
                return task != null && task.chatListView != null && task.chatListView.getChildCount() > 0;
            }
        });
        return (TextChatDialogFragment) fragment("DPTTextChat");
    }

    /**
     * Reads the page's fragment manager, so page must already be set.
     */
    private Fragment fragment(String tag) {
        return page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private JSONObject task() throws Exception {
        return server.getTask(taskId);
    }

    /** The app's request with this method and path, or null. */
    private JSONObject request(String method, String path) throws Exception {
        // Going from the end returns the newest match; the path is matched by contains, so
        // "Provider/DPT/BlockData/" matches a call for any id.
        JSONArray log = server.getRequestLog();
        for (int i = log.length() - 1; i >= 0; i--)
            if (log.getJSONObject(i).getString("Method").equals(method) && log.getJSONObject(i).getString("Path").contains(path))
                return log.getJSONObject(i);
        return null;
    }

    private void waitForRequest(final String method, final String path) {
        waitFor(method + " " + path, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return request(method, path) != null;
            }
        });
    }

    /** Presses "yes" in the page's alert dialog. */
    private void confirm(int button) {
        // The alert fragment is added asynchronously, so the click waits for its view.
        waitFor("the alert", new Callable<Boolean>() {
            public Boolean call() {
                return fragment("Alert Dialog") != null && fragment("Alert Dialog").getView() != null;
            }
        });
        fragment("Alert Dialog").getView().findViewById(button).performClick();
    }

    /** Taps the button until its reason list shows (the lists load after the block). */
    private ListView openReasons(final TextChatDialogFragment dialog, final int button) {
        final ListView reasons = (ListView) dialog.getView().findViewById(R.id.option_list);
        waitFor("the reasons", new Callable<Boolean>() {
            public Boolean call() {
                // The click repeats on each poll because the reason list only fills after the
                // block has loaded.
                dialog.getView().findViewById(button).performClick();
                return reasons.getAdapter() != null;
            }
        });
        return reasons;
    }

    private void waitForRefusal() {
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Fragment alert = fragment("Alert Dialog");
                // A refusal is recognised by the alert's text containing "Terms".
                return alert != null && alert.getView() != null && texts(alert.getView()).contains("Terms");
            }
        });
    }

    private void waitForClosed(final TextChatDialogFragment dialog) {
        waitFor("the task dialog closing", new Callable<Boolean>() {
            public Boolean call() {
                // The task dialog counts as closed once its fragment is no longer added.
                return !dialog.isAdded();
            }
        });
    }

    @Test
    public void acceptedRequestLoadsClientBlockWithImageAndAudio() throws Exception {
        final TextChatDialogFragment dialog = acceptRequest(new JSONObject().put("Content", "Hello there")
                .put("ImageData", PNG).put("AudioData", "SUQzAwAAAAAA"));
        // The server's first block holds the ids of the client's image and audio.
        final JSONObject block = task().getJSONArray("Blocks").getJSONObject(0);
        final ViewGroup files = (ViewGroup) dialog.getLastChatView().findViewById(R.id.provider_files_layout);
        waitFor("the image and the audio clip", new Callable<Boolean>() {
            public Boolean call() {
                // The files layout of the last chat row holds one child for the image and one for
                // the audio clip.
                return files.getChildCount() == 2;
            }
        });
        String shown = texts(dialog.getView());
        assertTrue(shown, shown.contains("English\nMandarin\n") && shown.contains("Hello there"));
        // Status 200 shows each of the block, image and audio requests was answered.
        assertEquals(200, request("GET", "Provider/DPT/BlockData/" + taskId).getInt("Status"));
        assertEquals(200, request("GET", "Provider/Text/Image/" + block.getJSONArray("ClientImages").getInt(0)).getInt("Status"));
        assertEquals(200, request("GET", "Provider/Text/Audio/" + block.getJSONArray("ClientAudios").getInt(0)).getInt("Status"));
    }

    @Test
    public void typedReplyIsSentAndSubmitFinishesTheTask() throws Exception {
        final TextChatDialogFragment dialog = acceptRequest(new JSONObject().put("Content", "Hello there"));
        ((EditText) dialog.getView().findViewById(R.id.chat_text)).setText("Ni hao");
        // Typing alone, with no button pressed, sends the block's text to its TextBlockId path.
        waitForRequest("POST", "Provider/DPT/BlockData/" + task().getJSONArray("Blocks").getJSONObject(0).getInt("TextBlockId"));
        JSONObject sent = new JSONObject(request("POST", "Provider/DPT/BlockData/").getString("Body"));
        // A typed draft is sent with Done false.
        assertFalse(sent.getBoolean("Done"));
        assertEquals("Ni hao", sent.getJSONObject("TypedContent").getString("Content"));
        assertEquals("Ni hao", task().getJSONArray("Blocks").getJSONObject(0).getString("ProviderText"));

        // The enter button asks first; the second alert button confirms the submit.
        dialog.getView().findViewById(R.id.enter_button).performClick();
        confirm(R.id.alert_second_button);
        waitForClosed(dialog);
        // The newest block POST, the submit, carries Done true, and the server marks the task
        // DONE.
        assertTrue(new JSONObject(request("POST", "Provider/DPT/BlockData/").getString("Body")).getBoolean("Done"));
        assertEquals("DONE", task().getString("State"));
    }

    @Test
    public void denyAndEscalatePostTheChosenReason() throws Exception {
        TextChatDialogFragment dialog = acceptRequest(new JSONObject().put("Content", "Hello there"));
        ListView reasons = openReasons(dialog, R.id.back_button);
        assertEquals("Wrong language", reasons.getAdapter().getItem(1));
        // Position 1, "Wrong language", is posted as reason code 2; the denied task is back to
        // OPEN on the server.
        reasons.performItemClick(null, 1, 1);
        waitForClosed(dialog);
        JSONObject denied = new JSONObject(request("POST", "Provider/DPT/Deny").getString("Body"));
        assertEquals(taskId, denied.getInt("DPTProviderId"));
        assertEquals(2, denied.getInt("DPTActionReasonCodeId"));
        assertEquals("OPEN", task().getString("State"));

        // The escalate list is the one behind the options arrow.
        dialog = acceptNext(new JSONObject().put("Content", "Contract"));
        reasons = openReasons(dialog, R.id.options_arrow);
        assertEquals("Legal document, needs review", reasons.getAdapter().getItem(0));
        // Position 0 is posted as reason code 11, and the task becomes ESCALATED.
        reasons.performItemClick(null, 0, 0);
        waitForClosed(dialog);
        JSONObject escalated = new JSONObject(request("POST", "Provider/DPT/Escalate").getString("Body"));
        assertEquals(taskId, escalated.getInt("DPTProviderId"));
        assertEquals(11, escalated.getInt("DPTActionReasonCodeId"));
        assertEquals("ESCALATED", task().getString("State"));
    }

    @Test
    public void recoveredTaskRefusesDenyAndSubmitOnceWithdrawn() throws Exception {
        // The account is already in a DPT service, so its task id is known before the app starts.
        taskId = server.getAccount("dpt@example.com").getJSONObject("InService").getInt("Id");
        signIn("dpt@example.com", "secret108");
        launch();
        page = follow(MainPageActivityLite.class);
        final TextChatDialogFragment dialog = openedTask();
        assertTrue(texts(dialog.getView()).contains("The meeting moves to Friday at ten."));
        // Launching recovers the running task and loads its block directly, without the task list
        // request.
        assertEquals(200, request("POST", "Provider/Recovery").getInt("Status"));
        assertEquals(200, request("GET", "Provider/DPT/BlockData/" + taskId).getInt("Status"));
        assertEquals(null, request("GET", "Provider/TaskV2/"));

        // The client withdraws the request: a denial is refused and the task stays open, then the
        // refused submit closes it.
        server.withdrawRequest(taskId);
        openReasons(dialog, R.id.back_button).performItemClick(null, 0, 0);
        waitForRefusal();
        assertEquals(409, request("POST", "Provider/DPT/Deny").getInt("Status"));
        fragment("Alert Dialog").getView().findViewById(R.id.alert_first_button).performClick();
        // Runs the main looper's pending posts, so a closing dialog would already be gone.
        advance(0);
        assertTrue(dialog.isAdded());
        ((EditText) dialog.getView().findViewById(R.id.chat_text)).setText("Huiyi gaidao zhouwu");
        dialog.getView().findViewById(R.id.enter_button).performClick();
        confirm(R.id.alert_second_button);
        // The submit is refused as well; the dialog stays until the alert is dismissed.
        waitForRefusal();
        assertEquals(409, request("POST", "Provider/DPT/BlockData/").getInt("Status"));
        assertTrue(dialog.isAdded());
        fragment("Alert Dialog").getView().findViewById(R.id.alert_first_button).performClick();
        waitForClosed(dialog);
        // After the refused submit the app asks for the task list again.
        waitForRequest("GET", "Provider/TaskV2/");
    }

    @Test
    public void failedBlockFetchLeavesTaskLoading() throws Exception {
        taskId = server.getAccount("dpt@example.com").getJSONObject("InService").getInt("Id");
        // Withdrawing before sign-in makes the recovered task's first block fetch fail with 409.
        server.withdrawRequest(taskId);
        signIn("dpt@example.com", "secret108");
        launch();
        page = follow(MainPageActivityLite.class);
        waitForRequest("GET", "Provider/DPT/BlockData/" + taskId);
        TextChatDialogFragment dialog = (TextChatDialogFragment) fragment("DPTTextChat");
        // A second of main looper time lets any delayed post after the failure run.
        advance(1000);
        assertEquals(409, request("GET", "Provider/DPT/BlockData/" + taskId).getInt("Status"));
        // The chat list stays empty and the session helper fragment stays added.
        assertEquals(0, dialog.chatListView.getChildCount());
        assertTrue(dialog.sessionHelper.isAdded());
        // The deny reasons are not requested, since the reason lists load only after the block.
        assertEquals(null, request("GET", "Provider/DPT/DenyReason"));
    }
}
