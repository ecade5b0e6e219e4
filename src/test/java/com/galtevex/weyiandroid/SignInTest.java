/*
 * Checks signing in from the start screen. Good credentials pass through the splash screen to the
 * main page and store a token, the notification server and the API address in settings. An empty
 * password is refused before any login request, and a wrong one shows the server's message.
 * Signing out calls the server's logout, and the next launch opens the start screen. Server calls
 * are checked in the test server's request log.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.Callable;

public class SignInTest extends AppTestBase {

    /**
     * Launches the app and taps Sign In on the start screen, returning the login screen that click
     * opened.
     */
    private LoginActivity loginScreen() {
        launch();
        follow(StartActivity.class).findViewById(R.id.signinBtn).performClick();
        return follow(LoginActivity.class);
    }

    /**
     * Fills both fields with the exact strings given, empty ones included, then taps the sign-in
     * button.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_signin_btn).performClick();
    }

    private boolean requested(String path) throws Exception {
        JSONArray log = server.getRequestLog();
        for (int i = 0; i < log.length(); i++) {
            if (log.getJSONObject(i).getString("Path").equals(path)) return true;
        }
        return false;
    }

    @Test
    public void signInStoresSessionAndRoutesOnToMainPage() {
        String notificationServer = server.getNotificationServerAddress();
        // The stored notification server is cleared first, so the equality below shows that
        // sign-in wrote it from the server's value.
        settings.setNotificationServer("");
        type(loginScreen(), "ann@example.com", "secret107");
        follow(SplashActivity.class);
        assertNotEquals("", settings.getToken());
        assertEquals(notificationServer, settings.getNotificationServerIp());
        assertEquals(server.getApiUrl(), settings.getApiUrl());
        follow(MainPageActivityLite.class);
    }

    @Test
    public void wrongPasswordShowsServerDescriptionAndEmptyFieldIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "ann@example.com", "");
        // An empty password opens the alert screen with the signin_account_4 text in extra 1001,
        // and no Provider/Login/1 request is logged.
        Intent refused = startedIntent(AlertDialogActivity.class);
        assertEquals(login.getString(R.string.signin_account_4), refused.getStringExtra("1001"));
        assertFalse(requested("Provider/Login/1"));
        type(login, "ann@example.com", "wrong");
        AlertDialogActivity alert = follow(AlertDialogActivity.class);
        assertTrue(texts(alert.getWindow().getDecorView()), texts(alert.getWindow().getDecorView()).contains("The email or password is not correct."));
        // The failed sign-in leaves the token empty.
        assertEquals("", settings.getToken());
    }

    @Test
    public void signOutEndsSessionAndReturnsToLogin() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class).findViewById(R.id.actionbar_lft_text_btn).performClick();
        follow(SettingActivity.class).findViewById(R.id.rel_logout).performClick();
        startedIntent(LoginActivity.class);
        // The logout call comes after the login screen starts, so the test waits for it; the
        // logged path ends with a slash.
        waitFor("Provider/Logout", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return requested("Provider/Logout/");
            }
        });
        // Launching again after sign-out must lead to the start screen, not the main page.
        launch();
        follow(StartActivity.class);
    }
}
