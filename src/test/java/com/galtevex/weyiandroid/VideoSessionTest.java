/*
 * Walks a provider through one video session on top of AppTestBase's helpers: go online, accept a
 * video request, wait until the server task is LISTENING, let the client invite, then check the
 * VideoCall dialog. acceptVideoRequest must run before clientInvites, because it sets main, which
 * every later step reads. Both tests then end the call in a different way and read the times shown
 * on the WaitingConfirmation screen.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;
import com.twilio.conversations.IncomingInvite;
import com.twilio.conversations.InviteStatus;
import com.twilio.conversations.TwilioConversationsClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Video sessions: the provider listens for the client's invite, takes it and ends the call. */
public class VideoSessionTest extends AppTestBase {

    /**
     * Set only by acceptVideoRequest and read by clientInvites and the test bodies, so it is null
     * until that helper has run.
     */
    private MainPageActivityLite main;

    /** Ann takes the client's video request on the main page; the app listens for its invite. */
    private int acceptVideoRequest() throws Exception {
        main = onlineAsAnn();
        // The returned task id is what the wait below polls on the server.
        final int id = acceptFirstRequest(main, new JSONObject().put("Type", "video"));
        // clientInvites asserts a non-null invite, failing with "no client listens", so the invite
        // is only sent once the server task reports LISTENING.
        waitFor("listening for the invite", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.getTask(id).getString("State").equals("LISTENING");
            }
        });
        return id;
    }

    /** The client's invite arrives; the video call opens, takes it and shows both videos. */
    private IncomingInvite clientInvites() {
        IncomingInvite invite = TwilioConversationsClient.inviteFrom("Wang Wei");
        assertNotNull("no client listens", invite);
        waitForDialog(main, "VideoCall");
        final View call = dialogView(main, "VideoCall");
        // The remote frame gains exactly one child once the call is up; only then are the accepted
        // status and the single local video view checked.
        waitFor("remote video", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) call.findViewById(R.id.m_remote_video_frame)).getChildCount() == 1;
            }
        });
        assertEquals(InviteStatus.ACCEPTED, invite.getInviteStatus());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.m_local_video_frame)).getChildCount());
        return invite;
    }

    @Test
    public void videoSessionTakesTheClientsInvite() throws Exception {
        acceptVideoRequest();
        IncomingInvite invite = clientInvites();
        View call = dialogView(main, "VideoCall");
        // 2500 ms shows as "00:02" and, in the other test, 1500 ms as "00:01", so the timer keeps
        // whole seconds and drops the remainder.
        advance(2500);
        assertEquals("00:02", ((TextView) call.findViewById(R.id.video_time_textView)).getText().toString());

        // One click must both mute the conversation's local media and switch the button text to
        // Unmute.
        call.findViewById(R.id.video_mute_button).performClick();
        assertTrue(invite.getConversation().getLocalMedia().isMuted());
        assertTrue(texts(call).contains(main.getString(R.string.Unmute)));

        call.findViewById(R.id.video_call_button).performClick();
        // The anonymous Callable below captures this final copy of the invite.
        final IncomingInvite taken = invite;
        waitFor("conversation ended", new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the conversation ending alone does not prove the
                // dialog was dismissed.
                return taken.getConversation().isEnded() && dialogView(main, "VideoCall") == null;
            }
        });
        String waiting = texts(dialogView(main, "WaitingConfirmation"));
        // With a single call, the per-call time and the total are the same 00:02.
        assertTrue(waiting, waiting.contains("Call time 00:02") && waiting.contains("Total call time : 00:02"));
    }

    /** The conversation breaks off: the video call closes and the waiting screen shows the call time. */
    @Test
    public void conversationErrorEndsTheVideoCall() throws Exception {
        acceptVideoRequest();
        IncomingInvite invite = clientInvites();
        advance(1500);
        // Plays the conversation failing from the far side rather than the provider hanging up.
        invite.getConversation().fail("Conversation lost");
        waitFor("video call closed", new Callable<Boolean>() {
            public Boolean call() {
                return dialogView(main, "VideoCall") == null;
            }
        });
        String waiting = texts(dialogView(main, "WaitingConfirmation"));
        // The 1500 ms advance gives "00:01", and the call_finished string must also be shown.
        assertTrue(waiting, waiting.contains("00:01") && waiting.contains(main.getString(R.string.call_finished)));
    }
}
