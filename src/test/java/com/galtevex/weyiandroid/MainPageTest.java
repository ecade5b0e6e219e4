/*
 * Exercises the provider's main page against the test server: going online, the rows of queued
 * requests, accepting and declining them, today's schedule switch, the rotating web page, outages,
 * version and session warnings, and posting the notification id. Every test enters through
 * online(), which signs in, launches, builds the page with a Robolectric controller from the
 * intent the launch started, and waits until the server has logged a chosen request. The
 * controller field then lets leavePage tear the page down after each test. Progress is judged by
 * the server's request log, adapter counts, view states and fragment tags, mostly polled through
 * waitFor.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The main page: going online, the requests of the server's queue, accepting and declining them.
 */
public class MainPageTest extends AppTestBase {

    /**
     * Assigned by online() and read by leavePage; stays null if signIn or launch throws before the
     * page is built.
     */
    private ActivityController<MainPageActivityLite> controller;

    /** The provider leaves the page, which takes it offline, so no poll outlives the test. */
    @After
    public void leavePage() {
        if (controller != null) {
            // finish() comes before pause, stop and destroy so the page sees itself as finishing
            // while it is torn down.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void goingOnlineShowsQueuedRequestsUntilWithdrawn() throws Exception {
        MainPageActivityLite page = online("ann@example.com", "secret107");
        // The voice request's id is kept so it can be withdrawn later.
        int voice = request("voice", "Info", "Clinic visit");
        request("video", "PersonName", "Vic Video");
        request("DPT", "Content", "Please translate");
        request("interview", "PersonName", "Ida Interview");
        request("candidate", "PersonName", "Cal Candidate");
        final ListView list = (ListView) page.findViewById(R.id.request_list);
        // All five requests, one of each type, must be rows before their text is checked.
        waitFor("five rows", rowsAre(list, 5));
        String rows = rows(list);
        // The joined row text is the failure message; type labels, the language pair and the
        // person names all come from the rows.
        assertTrue(rows, rows.contains("Voice") && rows.contains("English---Mandarin") && rows.contains("Vic Video")
                && rows.contains("Document") && rows.contains("Ida Interview") && rows.contains("Cal Candidate") && rows.contains("Accept"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The server allows the action (AllowAction "Y"): the accept buttons take taps.
        for (int i = 0; i < 5; i++) {
            // A null convertView makes the adapter build a fresh row, so its buttons reflect the
            // current data.
            View row = list.getAdapter().getView(i, null, list);
            // Document rows use their own accept button id and the other rows use imv_accept, so
            // each row is searched for either.
            View accept = row.findViewById(R.id.imv_accept) != null ? row.findViewById(R.id.imv_accept) : row.findViewById(R.id.dpt_accept_button);
            assertTrue(accept.isEnabled());
        }

        // Withdrawing the request on the server drops its row on a later poll, leaving four.
        server.withdrawRequest(voice);
        waitFor("withdrawn row gone", rowsAre(list, 4));
        assertFalse(rows(list).contains("Voice"));
    }

    @Test
    public void acceptingDptRequestOpensTextTask() throws Exception {
        final MainPageActivityLite page = online("ann@example.com", "secret107");
        final int id = request("DPT", "Content", "Please translate");
        ListView list = (ListView) page.findViewById(R.id.request_list);
        waitFor("DPT row", rowsAre(list, 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.dpt_accept_button).performClick();
        // The request dialog's second button confirms the accept.
        answer(page, "Request Dialog", R.id.alert_second_button);
        waitFor("DPT text task", shown(page, "DPTTextChat"));
        // Accepting a document request posts to the DPT accept path with its id, and the server
        // then holds the task as ACCEPTED.
        assertTrue(logged("POST", "Provider/DPT/Accept/" + id));
        assertEquals("ACCEPTED", server.getTask(id).getString("State"));
    }

    @Test
    public void acceptingVoiceRequestStartsItsSession() throws Exception {
        final MainPageActivityLite page = online("ann@example.com", "secret107");
        final int id = request("voice", "Info", "Clinic visit");
        ListView list = (ListView) page.findViewById(R.id.request_list);
        waitFor("voice row", rowsAre(list, 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imv_accept).performClick();
        answer(page, "Request Dialog", R.id.alert_second_button);
        // A voice accept first posts the AcceptClient reservation; the page then shows a dialog
        // while it waits for confirmation.
        waitFor("reservation", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return logged("POST", "Provider/Task/AcceptClient/" + id);
            }
        });
        waitFor("waiting dialog", shown(page, "WaitingConfirmation"));
    }

    @Test
    public void decliningRequestRemovesItsRow() throws Exception {
        MainPageActivityLite page = online("ann@example.com", "secret107");
        request("voice", "Info", "Clinic visit");
        request("video", "PersonName", "Vic Video");
        ListView list = (ListView) page.findViewById(R.id.request_list);
        waitFor("two rows", rowsAre(list, 2));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imv_accept).performClick();
        // The first button declines, and the declined row leaves the list.
        answer(page, "Request Dialog", R.id.alert_first_button);
        waitFor("declined row gone", rowsAre(list, 1));
        assertTrue(rows(list).contains("Vic Video"));
        // Poll count before waiting: after at least one more poll the list still has one row, so
        // the next poll does not bring the declined request back.
        final int polls = count("GET", "Provider/TaskV2/");
        waitFor("a later poll", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return count("GET", "Provider/TaskV2/") > polls;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void providerInDptServiceRecoversItsTask() throws Exception {
        // A provider whose account is in a document service posts Provider/Recovery at start
        // instead of polling.
        MainPageActivityLite page = online("dpt@example.com", "secret108", "POST", "Provider/Recovery");
        waitFor("DPT text task", shown(page, "DPTTextChat"));
        // No TaskV2 poll was made, so the recovered task replaced the request queue.
        assertEquals(0, count("GET", "Provider/TaskV2/"));
    }

    @Test
    public void scheduleSwitchChangesTodayAndFollowsTheDay() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and restored in finally for the
        // tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is UTC-12 because the Etc sign is inverted; the later Etc/GMT-14 is UTC+14,
        // which moves local time 26 hours ahead, so the local date must change.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            final MainPageActivityLite page = online("ann@example.com", "secret107", "GET", "Provider/WorkingSchedule/Today");
            final CompoundButton toggle = (CompoundButton) page.findViewById(R.id.schedule_switch);
            final TextView line = (TextView) page.findViewById(R.id.schedule_line_1);
            // The switch becoming enabled marks today's schedule as loaded.
            waitFor("today's schedule shown", switchSettled(toggle));
            // Turning it off first means the test always sees both an on and an off change.
            if (toggle.isChecked()) {
                toggle.performClick();
                waitFor("off", switchIs(toggle, false));
            }
            toggle.performClick();
            waitFor("on", switchIs(toggle, true));
            // Turning the switch on posts TodayScheduleChange with 2 and fills the first schedule
            // line; turning it off posts it with 5 and empties the line.
            assertTrue(logged("POST", "Provider/TodayScheduleChange/2"));
            waitFor("all-day line", new Callable<Boolean>() {
                public Boolean call() {
                    return line.getText().length() > 0;
                }
            });
            toggle.performClick();
            waitFor("off", switchIs(toggle, false));
            assertTrue(logged("POST", "Provider/TodayScheduleChange/5"));
            waitFor("no line", new Callable<Boolean>() {
                public Boolean call() {
                    return line.getText().length() == 0;
                }
            });

            // The device's date moves on (here: another time zone); the next check refetches.
            final int fetches = count("GET", "Provider/WorkingSchedule/Today");
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            // advance(6000) gives the page's periodic check time to notice the new date and fetch
            // today's schedule again.
            advance(6000);
            waitFor("refetch", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return count("GET", "Provider/WorkingSchedule/Today") > fetches;
                }
            });
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void displayPagesRotateAndOutsideLinksLeave() throws Exception {
        // The page PUTs its display id before the web view loads its pages.
        final MainPageActivityLite page = online("ann@example.com", "secret107", "PUT", "Provider/DisplayURLId/1");
        final WebView web = (WebView) page.findViewById(R.id.url_webview);
        waitFor("first page", loaded(web, "pages/News"));
        assertEquals(View.VISIBLE, web.getVisibility());
        // After advance(30000) the web view has moved from the News page to the Tips page.
        advance(30000);
        waitFor("second page", loaded(web, "pages/Tips"));

        ShadowWebView shadow = shadowOf(web);
        // Calls the page's WebViewClient as the web view would for a followed link: a foreign host
        // starts an ACTION_VIEW intent, while a link under the server's base URL is loaded inside
        // the view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/more");
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/more", outside.getDataString());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "pages/News?lang=1");
        waitFor("inside link", loaded(web, "pages/News"));
    }

    @Test
    public void failedPollShowsNetworkPanelUntilServerAnswersAndSwitchFlipsBack() throws Exception {
        MainPageActivityLite page = online("ann@example.com", "secret107");
        final View panel = page.findViewById(R.id.applicationStatusView);
        final CompoundButton toggle = (CompoundButton) page.findViewById(R.id.schedule_switch);
        waitFor("today's schedule shown", switchSettled(toggle));
        // While the server is out, polls fail and the network panel appears.
        server.setOutage(true);
        waitFor("network panel", visibility(panel, View.VISIBLE));

        boolean before = toggle.isChecked();
        // A tap during the outage cannot reach the server, so the switch returns to its state
        // before the tap.
        toggle.performClick();
        waitFor("switch back", switchIs(toggle, before));

        server.setOutage(false);
        // Once the server answers again the panel is hidden.
        waitFor("panel gone", visibility(panel, View.GONE));
    }

    @Test
    public void invalidTokenSignsOutAndRefusedVersionShowsUpdate() throws Exception {
        // A minimum of 9.0 is above the app's 1.0, so the version PUT is answered with an update
        // warning naming the app's version and the download page.
        server.setMinimumVersion("9.0");
        MainPageActivityLite page = online("ann@example.com", "secret107", "PUT", "Provider/AppVersion");
        waitFor("update warning", shown(page, "Warning Dialog"));
        String warning = texts(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Warning Dialog")).getDialog().getWindow().getDecorView());
        assertTrue(warning, warning.contains("Version 1.0") && warning.contains("pages/Download"));
        answer(page, "Warning Dialog", R.id.alert_first_button);

        // The session ends on the server's side (the account signed out elsewhere).
        HttpURLConnection logout = (HttpURLConnection) new URL(server.getApiUrl() + "Provider/Logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Token", settings.getToken());
        assertEquals(200, logout.getResponseCode());
        waitFor("sign-in warning", shown(page, "Warning Dialog"));
        String ended = texts(dialogView(page, "Warning Dialog"));
        assertTrue(ended, ended.contains("Sign-in warning"));
        answer(page, "Warning Dialog", R.id.alert_first_button);
        // Dismissing the sign-in warning opens the splash screen and finishes the page.
        startedIntent(SplashActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void notificationIdIsPostedAsDeviceToken() throws Exception {
        online("ann@example.com", "secret107");
        waitFor("the session's notification id held by the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // advance runs inside the check, so each poll moves the clock on and gives the app
                // time to get and post its id.
                advance(5000);
                String id = settings.getRegistrationId();
                JSONArray tokens = server.getAccount("ann@example.com").optJSONArray("DeviceTokens");
                // JSONObject.quote wraps the id in quotes, so it matches only a whole string
                // element of the array and not part of a longer token; the id must also be
                // non-empty.
                return id.length() > 0 && tokens != null && tokens.toString().contains(JSONObject.quote(id));
            }
        });
    }

    @Test
    public void menuOpensSettingsAndTodaysSchedule() throws Exception {
        MainPageActivityLite page = online("ann@example.com", "secret107");
        // The left toolbar button opens settings and the right one opens today's schedule.
        page.findViewById(R.id.actionbar_lft_text_btn).performClick();
        startedIntent(SettingActivity.class);
        page.findViewById(R.id.actionbar_rt_text_btn).performClick();
        startedIntent(TodayScheduleActivity.class);
    }

    /*** helpers */

    private MainPageActivityLite online(String email, String password) throws Exception {
        // By default the page counts as online once it has polled TaskV2/0.
        return online(email, password, "GET", "Provider/TaskV2/0");
    }

    /** Signs in, launches and follows the app to the main page, until it has sent the request. */
    private MainPageActivityLite online(String email, String password, final String method, final String path) throws Exception {
        signIn(email, password);
        launch();
        // setup() takes the page through create, start and resume; building it from the launch's
        // intent keeps that intent's extras, and the controller is kept for leavePage.
        controller = Robolectric.buildActivity(MainPageActivityLite.class, startedIntent(MainPageActivityLite.class)).setup();
        MainPageActivityLite page = controller.get();
        waitFor(method + " " + path, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return logged(method, path);
            }
        });
        return page;
    }

    /**
     * Counts log entries with this method whose path starts with the prefix, so polls with any
     * trailing id are counted together.
     */
    private int count(String method, String pathStart) throws Exception {
        JSONArray log = server.getRequestLog();
        int n = 0;
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("Method").equals(method) && log.getJSONObject(i).getString("Path").startsWith(pathStart))
                n++;
        return n;
    }

    private static Callable<Boolean> switchSettled(final CompoundButton toggle) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return toggle.isEnabled();
            }
        };
    }

    /**
     * The switch must also be enabled, so a state still waiting on the server's answer does not
     * count.
     */
    private static Callable<Boolean> switchIs(final CompoundButton toggle, final boolean on) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return toggle.isEnabled() && toggle.isChecked() == on;
            }
        };
    }

    private static Callable<Boolean> visibility(final View view, final int visibility) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        };
    }

    /**
     * Matches against the last URL the shadow loaded, which is null before any load.
     */
    private static Callable<Boolean> loaded(final WebView web, final String part) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains(part);
            }
        };
    }

    /**
     * Each request carries its Type and one extra field; the server's id for it is returned for
     * later calls.
     */
    private int request(String type, String key, String value) throws Exception {
        return server.addRequest(new JSONObject().put("Type", type).put(key, value));
    }

    /**
     * Unlike count, needs an exact path match and stops at the first hit.
     */
    private boolean logged(String method, String path) throws Exception {
        JSONArray log = server.getRequestLog();
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("Method").equals(method) && log.getJSONObject(i).getString("Path").equals(path))
                return true;
        return false;
    }

    /**
     * Joins the text of every row, each built fresh with a null convertView.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    private static Callable<Boolean> rowsAre(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * A dialog counts as shown while the fragment manager holds any fragment under its tag.
     */
    private static Callable<Boolean> shown(final MainPageActivityLite page, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return page.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    /** Taps a button of the dialog the page shows under the tag. */
    private void answer(final MainPageActivityLite page, final String tag, int button) {
        waitFor(tag, shown(page, tag));
        final DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog.getDialog());
        dialog.getDialog().findViewById(button).performClick();
        // Closing is judged by identity rather than by the tag going empty, so a new dialog under
        // the same tag, such as the second warning, still counts as this one having closed.
        waitFor(tag + " closed", new Callable<Boolean>() {
            public Boolean call() {
                return page.getSupportFragmentManager().findFragmentByTag(tag) != dialog;
            }
        });
    }
}
