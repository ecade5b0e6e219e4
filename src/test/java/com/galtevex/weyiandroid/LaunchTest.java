/*
 * Checks where a launch leads: the start screen when signed out, the main page for a registered
 * provider, the screen matching each unfinished registration status, and a disconnect alert when
 * the server cannot be reached. Each test signs in or not, calls launch() and then inspects the
 * activity or intent that follows. Results come from the screen text, the files directory, the
 * started intents and a local broadcast.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaunchTest extends AppTestBase {

    @Test
    public void signedOutLaunchStoresStringTablesAndOpensStartScreen() {
        launch();
        StartActivity start = follow(StartActivity.class);
        // The screen's whole text is the failure message, so a wrong screen shows what it held.
        assertTrue(texts(start.getWindow().getDecorView()), texts(start.getWindow().getDecorView()).contains("Sign In"));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A signed-out launch also writes the English and simplified Chinese string tables into
        // the app's files directory.
        assertTrue(new File(files, "en.json").exists() && new File(files, "zh-CN.json").exists());
    }

    @Test
    public void signedInRegisteredLaunchOpensMainPage() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class);
    }

    @Test
    public void launchOpensTheScreenOfEachRegistrationStatus() throws Exception {
        // The arrays are parallel: emails[i] is an account's local part and screens[i] the screen
        // its status should open. Two statuses share the language skill screen, and the last
        // account goes to the main page.
        String[] emails = {"form", "mobile", "profile", "languages", "skills", "services", "dpt"};
        Class<?>[] screens = {RegistrationActivity.class, CodeVerificationActivity.class, ProfileActivity.class,
                LanguageSkillActivity.class, LanguageSkillActivity.class, ServiceActivity.class, MainPageActivityLite.class};
        for (int i = 0; i < emails.length; i++) {
            // Each account's password carries its position, i + 1 for the first six and 8 for the
            // last.
            signIn(emails[i] + "@example.com", i < 6 ? "secret10" + (i + 1) : "secret108");
            launch();
            @SuppressWarnings("unchecked")
            Intent started = startedIntent((Class<? extends Activity>) screens[i]);
            // The email is the failure message, naming the status that failed; only the last
            // account's intent carries "DPT" under ProviderInService, the other six carry none.
            assertEquals(emails[i], i < 6 ? null : "DPT", started.getStringExtra("ProviderInService"));
        }
    }

    @Test
    public void unreachableServerShowsTheDisconnectAlertOverTheSplash() {
        final AtomicBoolean unreachable = new AtomicBoolean();
        // A local broadcast receiver records the app's unable-to-connect signal, so the test waits
        // on the app's own report rather than on a fixed delay.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unreachable.set(true);
            }
        }, new IntentFilter("com.galtevex.weyiandroid.provider.unableToConnectToAPI"));
        // Stopping the server before launch makes the splash's first call fail.
        server.stop();
        SplashActivity splash = launch();
        waitFor("unableToConnectToAPI", new Callable<Boolean>() {
            public Boolean call() {
                return unreachable.get();
            }
        });
        advance(5000);
        // Even after advance(5000) the splash stays open under the alert instead of moving on.
        assertFalse(splash.isFinishing());
        Intent alert = startedIntent(AlertDialogActivity.class);
        assertEquals("Unable to connect to the server.\nPlease check your connection and try again.", alert.getStringExtra("1001"));
        assertTrue(alert.getBooleanExtra("1013", false));
    }
}
