/*
 * Handles the reply to a registration POST. On a token, the token is saved through apiClient, and
 * the email, password and phone are written as a SessionState through the session's validator. The
 * account is then flagged as a new registration, any NewURL and NotificationServerIP are applied,
 * and a confirmation dialog naming the user and phone is opened. A Description reply is shown as
 * the server's message, unless AdditionalInfo is present and the session accepts a new API
 * address; in that case the registration is sent again with the same data. Null, unrecognized and
 * malformed replies show localized alerts.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.ConfirmationDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallback implements ApiCallback {
    final ProviderSession client;
    final String endpoint;
    final String email;
    final String password;
    final String tel;
    /**
     * registerType selects how the phone number is shown in the confirmation, and it is also
     * passed unchanged on a retry.
     */
    final int registerType;
    /**
     * givenName is placed between the localized greeting and the phone number in the confirmation
     * texts.
     */
    final String givenName;

    RegisterCallback(ProviderSession client, String endpoint, String email, String password, String tel, int registerType, String givenName) {
        this.client = client;
        this.endpoint = endpoint;
        this.email = email;
        this.password = password;
        this.tel = tel;
        this.registerType = registerType;
        this.givenName = givenName;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, endpoint, HttpMethod.POST);
        if (jsonResponse == null) {
            if (client.debugMode) {
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiLogin......", false);
            }
            Intent intent = new Intent(client.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing body shows an alert built from the localized termsCon_1 string.
            intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.termsCon_1)));
            client.activity.startActivity(intent);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(client.context);
            JSONObject jObject = (JSONObject) jsonBuilder.buildJson(jsonResponse);

            try {
                if (!jObject.isNull("Token")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("Token received...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    client.apiClient.saveToken(jObject.get("Token").toString());
                    // The fresh SessionState carries only email, password and phone; its other
                    // fields stay at their defaults when it is handed to saveUser.
                    SessionState state = new SessionState();
                    state.setEmail(email);
                    state.setPassword(password);
                    state.setPhone(tel);
                    client.validator.saveUser(state);
                    // The new-registration flag and the address changes below are all applied
                    // before the confirmation dialog starts.
                    client.apiClient.setNewRegistration(true);
                    if (!jObject.isNull("NewURL")) {
                        String apiUrl = jObject.getString("NewURL");
                        client.setApiUrl(apiUrl);
                    }
                    if (!jObject.isNull("NotificationServerIP")) {
                        String notServerIp = jObject.getString("NotificationServerIP");
                        client.apiClient.setNotificationServer(notServerIp);
                    }
                    Intent intent = new Intent(client.context, ConfirmationDialogActivity.class);
                    // type 222 registers by phone number
                    if (registerType == 222) {
                        // Both extras hold the same name-and-phone text, and the first one is
                        // prefixed with the localized register_14 greeting. For example, a given
                        // name of Ann and tel 5551234 produce the greeting followed by Ann 5551234
                        // in the other branch, while this branch passes tel through
                        // formatPhoneNumber first.
                        intent.putExtra("1002", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.register_14)) + givenName + " " + client.formatPhoneNumber(tel));
                        intent.putExtra("1004", givenName + " " + client.formatPhoneNumber(tel));
                    } else {
                        intent.putExtra("1002", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.register_14)) + givenName + " " + tel);
                        intent.putExtra("1004", givenName + " " + tel);
                    }
                    client.activity.startActivity(intent);
                } else if (!jObject.isNull("Description")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("No Token found...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    if (!jObject.isNull("AdditionalInfo")) {
                        // The retry depends only on updateApiUrlFromJson returning true. No
                        // counter is checked, and the same email, name, phone, password and type
                        // are resent.
                        if (client.updateApiUrlFromJson(jObject)) {
                            client.register(email, givenName, tel, password, registerType);
                        } else {
                            Intent intent = new Intent(client.context, AlertDialogActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("1001", jObject.get("Description").toString() + "\n" + jObject.get("AdditionalInfo").toString());
                            client.activity.startActivity(intent);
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
                    intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.unknown_error)));
                    client.activity.startActivity(intent);
                }
            } catch (JSONException e) {
                client.logError(e, null, false, false);
                Intent intent = new Intent(client.context, AlertDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.unknown_error)));
                client.activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Progress at or above 100 hides the session's progress indicator.
        if (position >= 100) {
            client.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }

}
