package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The main page: going online, the requests of the server's queue, accepting and declining them.
 */
public class MainPageTest extends AppTestBase {

    @Test
    public void goingOnlineShowsQueuedRequestsUntilWithdrawn() throws Exception {
        MainPageActivityLite page = online("ann@example.com", "secret107");
        int voice = request("voice", "Info", "Clinic visit");
        request("video", "PersonName", "Vic Video");
        request("DPT", "Content", "Please translate");
        request("interview", "PersonName", "Ida Interview");
        request("candidate", "PersonName", "Cal Candidate");
        final ListView list = (ListView) page.findViewById(R.id.request_list);
        waitFor("five rows", rowsAre(list, 5));
        String rows = rows(list);
        assertTrue(rows, rows.contains("Voice") && rows.contains("English---Mandarin") && rows.contains("Vic Video")
                && rows.contains("Document") && rows.contains("Please translate") == false
                && rows.contains("Ida Interview") && rows.contains("Cal Candidate") && rows.contains("Accept"));
        assertEquals(View.VISIBLE, list.getVisibility());

        server.withdrawRequest(voice);
        waitFor("withdrawn row gone", rowsAre(list, 4));
        assertFalse(rows(list).contains("Clinic visit"));
    }

    @Test
    public void acceptingDptRequestOpensTextTask() throws Exception {
        final MainPageActivityLite page = online("ann@example.com", "secret107");
        final int id = request("DPT", "Content", "Please translate");
        ListView list = (ListView) page.findViewById(R.id.request_list);
        waitFor("DPT row", rowsAre(list, 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.dpt_accept_button).performClick();
        answer(page, "Request Dialog", R.id.alert_second_button);
        waitFor("DPT text task", shown(page, "DPTTextChat"));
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
        answer(page, "Request Dialog", R.id.alert_first_button);
        waitFor("declined row gone", rowsAre(list, 1));
        assertTrue(rows(list).contains("Vic Video"));
        advance(3000);
        Thread.sleep(3500);
        waitFor("still one row", rowsAre(list, 1));
    }

    /*** helpers */

    private MainPageActivityLite online(String email, String password) throws Exception {
        signIn(email, password);
        launch();
        final MainPageActivityLite page = follow(MainPageActivityLite.class);
        waitFor("first poll", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return logged("GET", "Provider/TaskV2/0");
            }
        });
        return page;
    }

    private int request(String type, String key, String value) throws Exception {
        return server.addRequest(new JSONObject().put("Type", type).put(key, value));
    }

    private boolean logged(String method, String path) throws Exception {
        JSONArray log = server.getRequestLog();
        for (int i = 0; i < log.length(); i++)
            if (log.getJSONObject(i).getString("Method").equals(method) && log.getJSONObject(i).getString("Path").equals(path))
                return true;
        return false;
    }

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

    private static Callable<Boolean> shown(final MainPageActivityLite page, final String tag) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return page.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    /** Taps a button of the dialog the page shows under the tag. */
    private void answer(MainPageActivityLite page, String tag, int button) {
        waitFor(tag, shown(page, tag));
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog.getDialog());
        dialog.getDialog().findViewById(button).performClick();
        waitFor(tag + " closed", new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }
}
