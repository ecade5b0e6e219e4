/*
 * Drives the provider's main page through voice sessions against the test server from AppTestBase.
 * acceptRequest signs in, builds the page and accepts a queued request. Each test then waits on
 * three things: the task's state on the server, the dialogs the page shows under their tags, and
 * the Twilio connection that the simulated client dials. The page's controller and activity are
 * kept in fields so clientCalls can send a new intent to the same running page. Time moves only
 * through advance, so each timer text follows from the exact advances in that test. Server effects
 * are read from the request log and the task records.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;
import com.twilio.client.Connection;
import com.twilio.client.ConnectionState;
import com.twilio.client.impl.TwilioImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Voice sessions served from the main page: the request taken, the client's call, the waiting screen. */
public class SessionTest extends AppTestBase {

    /**
     * Email of the signed-in account, also put in the follow-up request as its Email field.
     */
    private static final String ANN = "ann@example.com";

    /**
     * Set by acceptRequest and read by every helper and test after it, so acceptRequest must run
     * first in each test; every test here does call it first.
     */
    private ActivityController<MainPageActivityLite> page;
    private MainPageActivityLite main;

    /** Signs Ann in, opens the main page, puts the client's request in the queue and accepts it there. */
    private int acceptRequest(JSONObject request) throws Exception {
        signIn(ANN, "secret107");
        launch();
        // The page is built from the intent that launch's flow started, so its extras are kept;
        // setup runs the activity through its start-up lifecycle before the request is accepted.
        page = Robolectric.buildActivity(MainPageActivityLite.class, startedIntent(MainPageActivityLite.class)).setup();
        main = page.get();
        // Returns the task id that every later server lookup, request-log path and server action
        // in the test uses.
        return acceptFirstRequest(main, request);
    }

    /**
     * states is a regular expression matched against the whole State string, so LISTENING must
     * match exactly, while a pattern with alternatives would accept any of them.
     */
    private void waitForTask(final int id, final String states) {
        waitFor("task " + states, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.getTask(id).getString("State").matches(states);
            }
        });
    }

    /** The client dials the provider's listening device; Android hands the ringing call to the main page. */
    private Connection clientCalls() {
        // dialIn gets the provider device's client address and the caller's display name; a null
        // connection means no device is listening, and the assert reports that.
        Connection call = TwilioImpl.getInstance().dialIn("client:Wang Wei", "Ann Lee");
        assertNotNull("no device listens", call);
        // The second intent goes to the page that is already running, not a new one. The 2000 ms
        // advance gives the page time to answer, so the CallConnected dialog and isAccepted can
        // then be checked.
        page.newIntent(startedIntent(MainPageActivityLite.class));
        advance(2000);
        waitForDialog(main, "CallConnected");
        assertTrue(call.isAccepted());
        return call;
    }

    /**
     * Scans the server's request log in order and reports whether any entry's Path equals path
     * exactly, so paths with an id suffix must be built with the same id.
     */
    private boolean requested(String path) throws Exception {
        JSONArray log = server.getRequestLog();
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("Path").equals(path))
                return true;
        return false;
    }

    @Test
    public void voiceSessionIsServedAndEndsInTheRating() throws Exception {
        int id = acceptRequest(new JSONObject().put("Type", "voice").put("PersonId", 501));
        waitForDialog(main, "WaitingConfirmation");
        waitForTask(id, "LISTENING");
        // By the time the task is LISTENING, the page has fetched a Twilio token and told the
        // server it accepted this client; both calls must be in the log.
        assertTrue(requested("Provider/TwilioToken"));
        assertTrue(requested("Provider/Task/AcceptClient/" + id));

        final Connection call = clientCalls();
        View screen = dialogView(main, "CallConnected");
        // The call timer starts when the call connects. 3500 ms of advanced time shows as 00:03
        // because only whole seconds are shown.
        advance(3500);
        TextView time = (TextView) screen.findViewById(R.id.time_textView);
        assertEquals("00:03", time.getText().toString());

        // Mute is toggled twice to show that the button flips both the connection's mute and its
        // own selected state; the speaker is turned on in between so the hang-up below can be seen
        // turning it off.
        screen.findViewById(R.id.mute_button).performClick();
        assertTrue(call.isMuted());
        assertTrue(screen.findViewById(R.id.mute_button).isSelected());
        screen.findViewById(R.id.speaker_button).performClick();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.mute_button).performClick();
        assertFalse(call.isMuted());

        // Hanging up must turn the speakerphone off and bring the connection to DISCONNECTED; the
        // waiting screen then keeps the call's final 00:03.
        screen.findViewById(R.id.call_button).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        waitFor("call hung up", new Callable<Boolean>() {
            public Boolean call() {
                return call.getState() == ConnectionState.DISCONNECTED;
            }
        });
        // The first texts argument is the assert message, so a failure prints everything the
        // waiting screen holds.
        assertTrue(texts(dialogView(main, "WaitingConfirmation")), texts(dialogView(main, "WaitingConfirmation")).contains("00:03"));

        // The client finishes the request: the session is closed on the server and the rating opens.
        server.setNextAction(id, "RequestFinished");
        // startedIntent checks that the rating screen's intent is the one started; the finish call
        // in the request log and the Closed flag are checked after it.
        startedIntent(RatingActivity.class);
        assertTrue(requested("Provider/Task/Session/Finish"));
        assertTrue(server.getTask(id).getBoolean("Closed"));
    }

    /** The client's call drops: the call screen closes, the waiting screen keeps the time and the client's next call is taken. */
    @Test
    public void droppedCallEndsTheCallScreenAndTheNextCallIsTaken() throws Exception {
        int id = acceptRequest(new JSONObject().put("Type", "voice"));
        waitForTask(id, "LISTENING");
        Connection call = clientCalls();
        advance(1500);
        // drop is given error code 31005 and a reason. 1500 ms of call time gives the 00:01 the
        // waiting screen must keep, since only whole seconds are shown.
        call.drop(31005, "Connection error");
        waitFor("call screen closed", new Callable<Boolean>() {
            public Boolean call() {
                return dialogView(main, "CallConnected") == null;
            }
        });
        String waiting = texts(dialogView(main, "WaitingConfirmation"));
        assertTrue(waiting, waiting.contains("00:01"));

        // Calling again shows the device still listens after the drop, because clientCalls fails
        // on a null connection or a call that is not accepted.
        clientCalls();
    }

    /** The call service refuses the token: the request is not taken, a warning shows and it stays in the list. */
    @Test
    public void refusedTokenLeavesTheRequestOpen() throws Exception {
        // Set before signing in, so the token request made while accepting is refused; the task
        // then stays OPEN and no AcceptClient call is made.
        server.refuseTokens(true);
        final int id = acceptRequest(new JSONObject().put("Type", "voice"));
        waitForDialog(main, "Warning Dialog");
        assertTrue(texts(dialogView(main, "Warning Dialog")).contains(main.getString(R.string.unknown_error)));
        assertEquals("OPEN", server.getTask(id).getString("State"));
        assertFalse(requested("Provider/Task/AcceptClient/" + id));
        // The request coming back is seen as exactly one row in the request ListView.
        final ListView requests = (ListView) main.findViewById(R.id.request_list);
        waitFor("request listed again", new Callable<Boolean>() {
            public Boolean call() {
                return requests.getChildCount() == 1;
            }
        });
    }

    /** The client cancels while the provider waits: the session ends, a notice shows and its OK goes back to searching. */
    @Test
    public void cancelledRequestReturnsToSearching() throws Exception {
        int id = acceptRequest(new JSONObject().put("Type", "voice"));
        waitForTask(id, "LISTENING");
        // withdrawRequest has the server cancel the task while the page waits. The page must swap
        // the waiting dialog for the warning, and the task must end Closed.
        server.withdrawRequest(id);
        waitForDialog(main, "Warning Dialog");
        assertTrue(texts(dialogView(main, "Warning Dialog")).contains(main.getString(R.string.cancelled)));
        assertEquals(null, dialogView(main, "WaitingConfirmation"));
        waitFor("session closed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.getTask(id).getBoolean("Closed");
            }
        });

        // The new request is added only after OK is pressed, so a listed row shows that the page
        // is searching again.
        dialogView(main, "Warning Dialog").findViewById(R.id.alert_first_button).performClick();
        server.addRequest(new JSONObject().put("Type", "voice").put("Email", ANN));
        final ListView requests = (ListView) main.findViewById(R.id.request_list);
        waitFor("next request listed", new Callable<Boolean>() {
            public Boolean call() {
                return requests.getChildCount() == 1;
            }
        });
    }

    /** The waiting screen shows the client and the request, then what the connection reports. */
    @Test
    public void waitingScreenShowsTheClientAndTheSessionState() throws Exception {
        // The client's name and the language pair checked below are not in this request, so they
        // come from the server's data for it; the Info text must appear as given.
        int id = acceptRequest(new JSONObject().put("Type", "voice").put("PersonId", 502).put("Info", "Lease signing"));
        waitForTask(id, "LISTENING");
        final View waiting = dialogView(main, "WaitingConfirmation");
        String shown = texts(waiting);
        for (String part : new String[]{"Maria Lopez", "English---Mandarin", "Lease signing"})
            assertTrue(shown, shown.contains(part));
        ImageView photo = (ImageView) waiting.findViewById(R.id.imageView1);
        // The photo must use FIT_XY scaling and hold a BitmapDrawable.
        assertEquals(ImageView.ScaleType.FIT_XY, photo.getScaleType());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // Marking the other party offline shows the status button and then hides it again; the
        // offline notice text is read while the button is shown.
        server.setOtherPartyOffline(id, true);
        waitForVisible(waiting.findViewById(R.id.providerStatusButton_1), true);
        assertTrue(texts(waiting).contains(main.getString(R.string.other_party_offline)));
        server.setOtherPartyOffline(id, false);
        waitForVisible(waiting.findViewById(R.id.providerStatusButton_1), false);

        // A text from the client raises the menu badge on the waiting screen without opening the
        // chat.
        server.clientText(id, new JSONObject().put("Content", "Can you read this?"));
        waitForVisible(waiting.findViewById(R.id.badge_menu_button), true);

        // The port is kept so the server can be started again on the same address after the stop;
        // while it is down, the internet issue button must show.
        int port = java.net.URI.create(server.getApiUrl()).getPort();
        server.stop();
        waitForVisible(waiting.findViewById(R.id.InternetIssueButton), true);
        server.start(port);
    }

    /**
     * The wait is labelled with the view's resource entry name plus shown or hidden. Only VISIBLE
     * counts as shown, so INVISIBLE and GONE both count as hidden.
     */
    private void waitForVisible(final View view, final boolean visible) {
        waitFor(view.getResources().getResourceEntryName(view.getId()) + (visible ? " shown" : " hidden"), new Callable<Boolean>() {
            public Boolean call() {
                return (view.getVisibility() == View.VISIBLE) == visible;
            }
        });
    }
}
