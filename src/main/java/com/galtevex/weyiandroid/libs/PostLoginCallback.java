/*
 * Handles the reply to a login POST. A token in the reply is saved through the session's
 * apiClient, the email is remembered as lastEmail, any NewURL and NotificationServerIP are
 * applied, and the splash screen is opened with loginSuccess set. A reply with only a Description
 * is shown as the server's message. A reply that also has AdditionalInfo may instead switch API
 * address and repeat the login, counted by the session's attempt field. Null, unrecognized or
 * malformed replies each produce a localized alert.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.util.Log;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.SplashActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

class PostLoginCallback implements ApiCallback {
    final ProviderSession client;
    final String endpoint;
    final String email;
    /**
     * The credentials are kept only so that a retry can call login again with the same values.
     */
    final String password;

    PostLoginCallback(ProviderSession client, String endpoint, String email, String password) {
        this.client = client;
        this.endpoint = endpoint;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, endpoint, HttpMethod.POST);
        // A missing body shows an alert built from the localized warning title rather than a
        // detailed message.
        if (jsonResponse == null) {
            if (client.debugMode) {
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiLogin......", false);
            }
            Intent intent = new Intent(client.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.warning_title)));
            client.activity.startActivity(intent);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(client.context);
            JSONObject jObject = (JSONObject) jsonBuilder.buildJson(jsonResponse);

            try {
                // The presence of Token decides success, and it is checked before Description, so
                // a reply carrying both counts as a successful login.
                if (!jObject.isNull("Token")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("Token received...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    client.apiClient.saveToken(jObject.get("Token").toString());
                    // lastEmail is written only on this success path, after the token has been
                    // saved.
                    client.lastEmail = email;
                    if (!jObject.isNull("NewURL")) {
                        String apiUrl = jObject.getString("NewURL");
                        client.setApiUrl(apiUrl);
                    }
                    // The notification server address is also written to the Android log under the
                    // WEYIDCTRL tag before it is passed to apiClient.
                    if (!jObject.isNull("NotificationServerIP")) {
                        String notServerIp = jObject.getString("NotificationServerIP");
                        Log.i("WEYIDCTRL", notServerIp);
                        client.apiClient.setNotificationServer(notServerIp);
                    }
                    Intent intent = new Intent(client.context, SplashActivity.class);
                    client.activity.startActivity(intent);
                    // loginSuccess is set after startActivity, so it becomes true only when every
                    // field read above succeeded without a JSONException.
                    client.loginSuccess = true;
                } else if (!jObject.isNull("Description")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("No Token found...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    if (!jObject.isNull("AdditionalInfo")) {
                        // updateApiUrlFromJson runs first on every such reply. The login repeats
                        // only when it returns true and attempt is not a multiple of 5. With
                        // attempt at 1, the login repeats at 1, 2, 3 and 4, and at 5 the alert is
                        // shown instead. An attempt of 0 allows no repeat.
                        if (client.updateApiUrlFromJson(jObject) && client.attempt % 5 != 0) {
                            client.attempt++;
                            client.login(email, password);
                        } else {
                            // In debug mode a fixed test-version notice is shown and attempt stays
                            // the same. Otherwise attempt moves past the multiple of 5, so a later
                            // reply can retry again.
                            if (client.debugMode) {
                                Intent intent = new Intent(client.context, AlertDialogActivity.class);
                                intent.putExtra("1001", "This is a test version of this application\nPlease use a test email to sign in.");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                client.activity.startActivity(intent);
                            } else {
                                client.attempt++;
                                Intent intent = new Intent(client.context, AlertDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("1001", jObject.get("Description").toString() + "\n" + jObject.get("AdditionalInfo").toString());
                                client.activity.startActivity(intent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(client.context, AlertDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("1001", jObject.get("Description").toString());
                        client.activity.startActivity(intent);
                    }
                } else {
                    if (client.debugMode) {
                        Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    Intent intent = new Intent(client.context, AlertDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.popup_alert_1)));
                    client.activity.startActivity(intent);
                }
            } catch (JSONException e) {
                client.logError(e, null, false, false);
                Intent intent = new Intent(client.context, AlertDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.popup_alert_1)));
                client.activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (position >= 100) {
            client.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }
}
