/*
 * Exercises the push paths end to end against the server the tests control. It covers the
 * notification service's long-lived link, opened, pinged, dropped and reopened with the network,
 * and retried while the server is down. It checks that pushed requests either wake the device into
 * an alert screen or post a notification, depending on whether the main page is in front. The
 * standalone alert screens, GCM messages and headset broadcasts are covered as well. Most tests
 * call connect first, which sets mainPage so the test can pause it later, then poll the server's
 * Connected and Received lists through the helpers at the bottom.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galtevex.weyiandroid.listeners.GCMMessageHandler;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

/**
 * The push jobs: the notification service's link to the notification server, pushed requests and
 * the alert screens, GCM messages and the headset state.
 */
public class PushNotificationTest extends AppTestBase {

    private static final String ANN = "ann@example.com";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by connect so a test can move the main page through its lifecycle; it stays null in
     * tests that never call connect.
     */
    private ActivityController<MainPageActivityLite> mainPage;

    /**
     * Runs before each test: every data source gets a media info with a 5000 ms duration.
     */
    @Before
    public void ringtones() {
        // The OS's media stack: the ringtones the alert screens play can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Signs in, launches the app onto the main page and waits until its service is connected. */
    private String connect() throws Exception {
        signIn(ANN, "secret107");
        launch();
        startedService(NotificationService.class);
        // The main page is built and resumed from the intent the launch recorded, because
        // Robolectric records started activities rather than running them.
        mainPage = Robolectric.buildActivity(MainPageActivityLite.class, startedIntent(MainPageActivityLite.class)).setup();
        // Registration counts only once the id is non-empty and listed in the account's device
        // tokens; see registered.
        waitFor("device registered", () -> registered(settings.getRegistrationId()));
        final String id = settings.getRegistrationId();
        // The service's periodic check opens the link when the start did not.
        advance(15000);
        waitFor("link to the notification server", () -> connected().contains(id));
        return id;
    }

    @Test
    public void serviceRegistersAnswersPingAndReconnectsAfterNetworkLoss() throws Exception {
        final String id = connect();
        // Ping must be answered by an entry of the form "<id>: OK" in the server's received list.
        server.pushText("Ping");
        waitForReply(id + ": OK");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the simulated outage.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network has no effect until the connectivity broadcast reaches the
        // app; the same broadcast after restoring the network triggers the reconnect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("link dropped", () -> !connected().contains(id));
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("link reopened", () -> connected().contains(id));
    }

    @Test
    public void bootAndAlarmStartTheService() throws Exception {
        // Boot completion on its own must start the service and schedule its repeating alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startedService(NotificationService.class);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
        // Firing the alarm's PendingIntent by hand shows that the alarm also starts the service.
        alarm.operation.send(app, 0, null, null, null);
        startedService(NotificationService.class);
    }

    @Test
    public void requestWhileMainPageInBackgroundWakesDeviceAndOpensAlert() throws Exception {
        final String id = connect();
        // The screen goes off: the main page is paused and reports itself in the background.
        mainPage.pause().stop();
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // Together with the stopped main page, a display that is off makes the request take the
        // wake-up path instead of a notification.
        shadowOf(displays.getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        advance(0);

        assertEquals(1, server.push(ANN, 1, "Voice request", "English - Mandarin"));
        Intent alert = startedIntent(WeyiNotification.class);
        // A wake lock must have been taken so the alert can turn the screen on.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        waitForReply(id + ": OK");
        // The alert screen is built from the recorded intent, so it shows exactly the extras the
        // service put in it.
        WeyiNotification screen = Robolectric.buildActivity(WeyiNotification.class, alert).setup().get();
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Voice request") && shown.contains("English - Mandarin"));

        withText(screen.getWindow().getDecorView(), R.string.notification_accept).performClick();
        Intent back = startedIntent(MainPageActivityLite.class);
        // Only the reorder-to-front bit is checked; other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestWhileMainPageInFrontAndGeneralMessagePostNotifications() throws Exception {
        connect();
        server.push(ANN, 1, "Voice request", "English - Mandarin");
        // With the main page in front, the request is posted as notification 123654 and no alert
        // screen is started.
        waitForNotification(123654, "Voice request");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        mainPage.pause().stop();
        // A second message with a different number and title lands under the same notification id,
        // and its content intent leads to the main page.
        server.push(ANN, 20, "Schedule changed", "Tomorrow 9:00");
        Notification general = waitForNotification(123654, "Schedule changed");
        general.contentIntent.send();
        startedIntent(MainPageActivityLite.class);
    }

    @Test
    public void refreshIsLeftAloneAndDelayRefreshReconnects() throws Exception {
        final String id = connect();
        // Refresh gets no reply of its own. The Ping after it proves the service kept reading, and
        // no Failed entry may appear.
        server.pushText("Refresh");
        server.pushText("Ping");
        waitForReply(id + ": OK");
        assertFalse(received().contains(id + ": Failed"));

        server.pushText("DelayRefresh");
        // DelayRefresh is answered Failed, and the link is dropped and reopened. This shows up as
        // a second "?: <id>" entry in the received list.
        waitForReply(id + ": Failed");
        waitFor("second hello", () -> count(received(), "?: " + id) == 2 && connected().contains(id));
    }

    @Test
    public void malformedMessagesAreAnsweredFailed() throws Exception {
        final String id = connect();
        // Cut-off JSON is answered Failed, and so is the complete object below. Neither posts a
        // notification or closes the link.
        server.pushText("{\"Id\":1,\"Msg\":");
        waitFor("first Failed", () -> count(received(), id + ": Failed") == 1);
        server.pushText("{\"Id\":1,\"Msg\":\"Voice request\"}");
        waitFor("second Failed", () -> count(received(), id + ": Failed") == 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(connected().contains(id));
    }

    @Test
    public void serverDownIsRetriedUntilItIsBack() throws Exception {
        final String id = connect();
        server.setNotificationServerUp(false);
        // The checks every 15 s try again and fail while the server is down.
        waitFor("failed retry", () -> {
            advance(15000);
            return ShadowLog.getLogsForTag("Weyi-NotificationSrv").stream().anyMatch(log -> log.msg.contains("Connection refused"));
        });
        server.setNotificationServerUp(true);
        // One more check after the server is back up reopens the link.
        advance(15000);
        waitFor("link back", () -> connected().contains(id));
    }

    @Test
    public void alertScreensAcceptAndDismiss() {
        Intent open = new Intent(app, NotificationAlertActivity.class).putExtra("1016", "Voice request").putExtra("1017", "English - Mandarin");
        NotificationAlertActivity alert = Robolectric.buildActivity(NotificationAlertActivity.class, open).setup().get();
        // The alert screen draws through a window added to the window manager, so the overlay is
        // searched for among those window views.
        View overlay = overlayShowing("Voice request");
        withText(overlay, R.string.notification_accept).performClick();
        Intent back = startedIntent(MainPageActivityLite.class);
        // Accept must use exactly these two flags, unlike the reorder-to-front flag of the wake-up
        // path.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(alert.isFinishing());

        open.setClass(app, NotificationAdvisoryActivity.class);
        NotificationAdvisoryActivity advisory = Robolectric.buildActivity(NotificationAdvisoryActivity.class, open).setup().get();
        // Decline finishes the advisory screen; a fresh one is then built to test Accept.
        withText(overlayShowing("Voice request"), R.string.notification_decline).performClick();
        assertTrue(advisory.isFinishing());

        advisory = Robolectric.buildActivity(NotificationAdvisoryActivity.class, open).setup().get();
        withText(overlayShowing("Voice request"), R.string.notification_accept).performClick();
        startedIntent(MainPageActivityLite.class);
        assertTrue(advisory.isFinishing());

        // The lost-connection alert closes itself on Wi-Fi, also on a device with no mobile network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A device with no mobile network reports null for that type, and the alert must still
        // close on Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Intent lost = new Intent(app, AlertDialogActivity.class).putExtra("1001", "Connection lost").putExtra("1013", true);
        AlertDialogActivity disconnected = Robolectric.buildActivity(AlertDialogActivity.class, lost).setup().get();
        // Two seconds of main-looper time give the alert the chance to see Wi-Fi and finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(disconnected.isFinishing());
    }

    @Test
    public void gcmMessageBecomesNotificationOpeningItsLink() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("Id", "7").putExtra("Msg", "New terms").putExtra("AdditionalInfo", "https://www.service-host.example/terms");
        // Start ids 1 and 2 differ so each message is a separate start command.
        Robolectric.buildService(GCMMessageHandler.class, message).create().startCommand(0, 1);
        Notification shown = waitForNotification(435345, "New terms");
        // The content intent wraps a VIEW intent for the AdditionalInfo address.
        Intent link = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.service-host.example/terms"), link.getData());
        // The sound resolves to the app's own raw resource.
        app.getContentResolver().openInputStream(shown.sound).close();

        // AdditionalInfo is optional: without it the notification still shows, with no link.
        Intent plain = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("Id", "8").putExtra("Msg", "No link");
        Robolectric.buildService(GCMMessageHandler.class, plain).create().startCommand(0, 2);
        // Without AdditionalInfo, the saved intent still exists but carries no data.
        assertEquals(null, shadowOf(waitForNotification(435345, "No link").contentIntent).getSavedIntent().getData());
    }

    @Test
    public void headsetPluggedAndUnpluggedOnTheMainPage() throws Exception {
        signIn(ANN, "secret107");
        launch();
        follow(MainPageActivityLite.class);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is turned on first so the plug event has something to switch off.
        audio.setSpeakerphoneOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        advance(0);
        // Each default is the opposite of the expected value, so the check passes only if the key
        // was actually written.
        assertTrue(app.getSharedPreferences("Weyi", Context.MODE_PRIVATE).getBoolean("HeadSetState", false));
        assertFalse(audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        advance(0);
        assertFalse(app.getSharedPreferences("Weyi", Context.MODE_PRIVATE).getBoolean("HeadSetState", true));
    }

    /*** Helpers */

    private boolean registered(String id) throws Exception {
        // An empty id means not yet registered. optJSONArray guards against an account with no
        // token list, and quoting the id stops it matching inside a longer token.
        return id.length() > 0 && server.getAccount(ANN).optJSONArray("DeviceTokens") != null
                && server.getAccount(ANN).getJSONArray("DeviceTokens").toString().contains("\"" + id + "\"");
    }

    private String connected() throws Exception {
        // Both lists come back as JSON text, which the callers search by substring.
        return server.getNotifications().getJSONArray("Connected").toString();
    }

    private String received() throws Exception {
        return server.getNotifications().getJSONArray("Received").toString();
    }

    private static int count(String in, String what) {
        int n = 0;
        // Counts quoted occurrences, resuming one past each hit. For example, in ["a: OK","a: OK"]
        // with what set to a: OK, the hits are at 1 and 9, so the result is 2.
        for (int i = in.indexOf("\"" + what + "\""); i >= 0; i = in.indexOf("\"" + what + "\"", i + 1)) n++;
        return n;
    }

    private void waitForReply(final String reply) {
        // Quoting the reply matches only a whole list entry, not part of a longer one.
        waitFor(reply, () -> received().contains("\"" + reply + "\""));
    }

    private Notification waitForNotification(final int id, final String title) {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] found = new Notification[1];
        waitFor("notification " + title, () -> {
            found[0] = shadowOf(manager).getNotification(id);
            // The title must match exactly, so an older notification under the same id keeps the
            // wait going.
            return found[0] != null && title.equals(shadowOf(found[0]).getContentTitle().toString());
        });
        return found[0];
    }

    /** The view that an alert screen added to the window manager, showing the given text. */
    private static View overlayShowing(String text) {
        View found = null;
        // If several windows contain the text, the last one found wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews())
            if (texts(root).contains(text)) found = root;
        assertNotNull("overlay showing " + text, found);
        return found;
    }

    private static View withText(View root, int text) {
        String wanted = root.getResources().getString(text);
        // Searches depth-first and returns the first TextView whose text equals the resource
        // string, or null if none does. contentEquals is used because getText returns a
        // CharSequence.
        if (root instanceof TextView && wanted.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
