/*
 * Checks the chat panel opened from the waiting screen of a voice session. openChat signs in,
 * accepts a voice request, has the server post a client message, waits for the menu badge and
 * opens the TextChat dialog, saving the task id for the after step. Each test reads rows from the
 * dialog's chat list and checks the provider's replies, pictures and clips in the first block of
 * the task on the server. The after step finishes the request so the chat closes at the end of
 * every test. Gallery, camera and microphone input come from Robolectric shadows and a file
 * written to external storage.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** The text chat of a voice session: the client's texts, pictures and clips, the provider's answers. */
public class TextChatTest extends AppTestBase {

    /** A 2x2 red PNG, as the client's phone sends it. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    /** The start of an MP4 audio file, as the client's phone records it. */
    private static final String CLIP = "AAAAGGZ0eXBtcDQyAAAAAA==";

    /**
     * Set in openChat and used by the helpers and the after step; taskId stays 0 until openChat
     * saves it.
     */
    private MainPageActivityLite main;
    private int taskId;

    /** The phone's media player reads every clip as two seconds long. */
    private static void playerReadsTwoSeconds() {
        // Every data source is reported as 2000 ms long with no preparation delay, which the chat
        // shows as 2.0".
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    /** A picture stored on the phone at the given address. */
    private void pictureAt(Uri uri) {
        // Each read of uri gets a new stream of the decoded picture bytes, so the app can open it
        // more than once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            public InputStream get() {
                return new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT));
            }
        });
    }

    /** Ann serves a voice request; the client writes in its chat and Ann opens the chat from the waiting screen. */
    private int openChat(JSONObject message) throws Exception {
        // The main page comes back already online for the signed-in account.
        main = onlineAsAnn();
        final int id = acceptFirstRequest(main, new JSONObject().put("Type", "voice"));
        waitForDialog(main, "WaitingConfirmation");
        server.clientText(id, message);
        // The menu button is pressed only after the badge shows that the client's text has
        // arrived.
        final View badge = dialogView(main, "WaitingConfirmation").findViewById(R.id.badge_menu_button);
        waitFor("text badge", new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        dialogView(main, "WaitingConfirmation").findViewById(R.id.menuButton).performClick();
        waitForDialog(main, "TextChat");
        taskId = id;
        return id;
    }

    /** The client finishes the request: the session's dialogs close, and with them the chat's timers. */
    @After
    public void clientFinishes() {
        // Runs after every test, failed ones too, so it relies on openChat having set taskId and
        // main.
        server.setNextAction(taskId, "RequestFinished");
        waitFor("chat closed", new Callable<Boolean>() {
            public Boolean call() {
                return dialogView(main, "TextChat") == null;
            }
        });
    }

    private ListView chat() {
        // Looks the dialog up again on every call, so it fails if the chat has closed and
        // dialogView returns null.
        return (ListView) dialogView(main, "TextChat").findViewById(R.id.chat_listview);
    }

    @Test
    public void clientMessagesShowAndTheProviderAnswers() throws Exception {
        // The first message carries text and a picture, so the first row must hold the text and
        // one child in provider_files_layout.
        final int id = openChat(new JSONObject().put("Content", "Where is the clinic?").put("ImageData", PNG));
        waitFor("client's text and picture", new Callable<Boolean>() {
            public Boolean call() {
                View row = chat().getChildAt(0);
                return row != null && texts(row).contains("Where is the clinic?")
                        && ((ViewGroup) row.findViewById(R.id.provider_files_layout)).getChildCount() == 1;
            }
        });

        // The client goes on to the next message: the provider may now finish the first.
        server.clientText(id, new JSONObject().put("Content", "Is it open today?").put("NewBlock", true));
        // NewBlock starts a second block, and the chat's phone badge then shows.
        final View badge = dialogView(main, "TextChat").findViewById(R.id.badge_phone_button);
        waitFor("newer message badge", new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        EditText input = (EditText) dialogView(main, "TextChat").findViewById(R.id.chat_text);
        input.setText("It is on Main Street.");
        View send = dialogView(main, "TextChat").findViewById(R.id.enter_button);
        // Send must be enabled once there is text. Sending answers the first block, and the second
        // message then fills row 1.
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("next block", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                View row = chat().getChildAt(1);
                return row != null && texts(row).contains("Is it open today?");
            }
        });
        // Block 0 on the server must hold the provider's reply and be marked Done.
        JSONObject first = server.getTask(id).getJSONArray("Blocks").getJSONObject(0);
        assertEquals("It is on Main Street.", first.getString("ProviderText"));
        assertTrue(first.getBoolean("Done"));
    }

    /** The client's clip is fetched and plays; the provider sends a picture from the gallery. */
    @Test
    public void clientClipPlaysAndTheProviderSendsAPicture() throws Exception {
        playerReadsTwoSeconds();
        final int id = openChat(new JSONObject().put("Content", "Listen to this.").put("AudioData", CLIP));
        waitFor("client's clip", new Callable<Boolean>() {
            public Boolean call() {
                View row = chat().getChildAt(0);
                // The clip row must show its audio icon and a 2.0" length, from the two-second
                // player.
                return row != null && row.findViewById(R.id.audio_icon) != null && texts(row).contains("2.0\"");
            }
        });
        View row = chat().getChildAt(0);
        // redView is visible before the clip is played. After the click, idling the main looper
        // lets playback start, and redView must turn INVISIBLE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.redView).getVisibility());
        row.findViewById(R.id.audio_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.redView).getVisibility());
        row.findViewById(R.id.audio_icon).performClick();

        View panel = dialogView(main, "TextChat");
        // The options arrow opens the buttons for gallery, camera and microphone.
        panel.findViewById(R.id.options_arrow).performClick();
        panel.findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The gallery pick is started for a result with request code 3. The result carries the
        // picture's content URI, registered just before, and one ProviderImages entry must reach
        // block 0.
        assertEquals(3, pick.requestCode);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        pictureAt(picture);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        waitForSent(id, "ProviderImages");
    }

    /** The provider sends a photo from the camera and a clip recorded with the microphone. */
    @Test
    public void providerSendsACameraPhotoAndARecordedClip() throws Exception {
        playerReadsTwoSeconds();
        final int id = openChat(new JSONObject().put("Content", "Please send the form."));
        waitFor("client's text", new Callable<Boolean>() {
            public Boolean call() {
                return chat().getChildAt(0) != null && texts(chat().getChildAt(0)).contains("Please send the form.");
            }
        });
        View panel = dialogView(main, "TextChat");
        panel.findViewById(R.id.options_arrow).performClick();
        panel.findViewById(R.id.cameraButton).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        // The camera uses request code 2 and gets no data Intent back. The app reads the photo
        // from the EXTRA_OUTPUT address it passed, so the picture is registered there before the
        // result arrives.
        assertEquals(2, shot.requestCode);
        // The camera app writes its photo where the app asked.
        pictureAt((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitForSent(id, "ProviderImages");

        // The first press and release happen with the microphone feature off. Since the later wait
        // needs exactly one ProviderAudios entry, that press must send nothing.
        View mic = panel.findViewById(R.id.microphoneButton);
        // Without a microphone a press and release records nothing.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The microphone fills the recorder's file.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "1.mp3"));
        // The file is filled between press and release. The release's event time of 2000 after the
        // press gives a two-second recording.
        out.write(Base64.decode(CLIP, Base64.DEFAULT));
        out.close();
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        waitForSent(id, "ProviderAudios");
    }

    /**
     * Waits until the named list of block 0 holds exactly one entry; two entries would also keep
     * the wait from succeeding.
     */
    private void waitForSent(final int id, final String list) {
        waitFor(list, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.getTask(id).getJSONArray("Blocks").getJSONObject(0).getJSONArray(list).length() == 1;
            }
        });
    }
}
