package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevex.weyiandroid.libs.WeyiConnection;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.services.NotificationService;
import com.galtevex.weyiandroid.settings.SettingsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/**
 * Runs the app against the stand-in backend on 127.0.0.1: the settings point the app at it, the
 * launcher is started as Android would, and each screen the app opens is followed from the intent
 * the app itself sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    private final java.util.Map<Class<?>, Service> services = new java.util.HashMap<Class<?>, Service>();
    protected SettingsManager settings;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        server.start(0);
        settings = new SettingsManager(RuntimeEnvironment.getApplication());
        settings.setApiUrl(server.getApiUrl());
        settings.setNotificationServer(server.getNotificationServerAddress());
        // Android creates a bound service on bindService; Robolectric hands over the binder given here.
        bindable(WeyiConnection.class);
        bindable(NotificationService.class);
    }

    private void bindable(Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        services.put(serviceClass, service);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the account in on the server and stores its token, as a finished login leaves it. */
    protected void signIn(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("Email", email).put("Password", password).put("SupportNewUrl", true);
        JSONObject answer = new JSONObject(post(server.getApiUrl() + "Provider/Login/1", body.toString()));
        settings.saveToken(answer.getString("Token"));
    }

    /** Starts the manifest's launcher activity. */
    protected SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** Waits for the app to start the given screen, then creates and shows it from that intent. */
    protected <T extends Activity> T follow(Class<T> screen) {
        return Robolectric.buildActivity(screen, startedIntent(screen)).setup().get();
    }

    /** Waits for the app to start the given screen and returns the intent it used. */
    protected Intent startedIntent(final Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (30 s at most, for a busy machine). */
    protected void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's clock run on, so its delayed posts and timers on the main looper fire. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every text shown in the view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(url, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String answer = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return answer;
    }

    /** The support library's LocalBroadcastManager is a static that outlives the test: a new one keeps
     *  the receivers of screens left open by one test from hearing the next test's broadcasts. */
    @After
    public void forgetLocalBroadcastReceivers() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Waits for the app to start the given bound service and hands the start to the instance
     * that is running, as Android does.
     */
    protected <T extends Service> T startedService(final Class<T> serviceClass) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + serviceClass.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(serviceClass.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        T service = serviceClass.cast(services.get(serviceClass));
        service.onStartCommand(found[0], 0, 1);
        return service;
    }

    /** The view of the dialog the main page shows under the tag, or null while it is not shown. */
    protected static View dialogView(MainPageActivityLite main, String tag) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded() ? dialog.getView() : null;
    }

    protected void waitForDialog(final MainPageActivityLite main, final String tag) {
        waitFor(tag, new Callable<Boolean>() {
            public Boolean call() {
                return dialogView(main, tag) != null;
            }
        });
    }

    /** Signs Ann in and follows the app from the launcher to the main page. */
    protected MainPageActivityLite onlineAsAnn() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        return follow(MainPageActivityLite.class);
    }

    /** Puts the client's request for Ann in the queue, taps its row on the main page and accepts it in the request dialog. */
    protected int acceptFirstRequest(MainPageActivityLite main, JSONObject request) throws Exception {
        int id = server.addRequest(request.put("Email", "ann@example.com"));
        final ListView requests = (ListView) main.findViewById(R.id.request_list);
        waitFor("request row", new Callable<Boolean>() {
            public Boolean call() {
                return requests.getChildCount() > 0;
            }
        });
        requests.getChildAt(0).performClick();
        waitForDialog(main, "Request Dialog");
        dialogView(main, "Request Dialog").findViewById(R.id.alert_second_button).performClick();
        return id;
    }
}
