/*
 * Handles the reply to a request asking the server to start a password reset for an email. A null
 * body shows a localized network alert. A body carrying PwdResetRequestId opens the reset screen
 * with that id, after adopting any NewURL as the API address. A reply with only a Description is
 * shown as the server's message. When AdditionalInfo comes with the description, the session may
 * switch API address and resend the same request, and the session's loadCounter limits how often
 * that happens across callbacks.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.RequestResetPasswordActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordResetRequestCallback implements ApiCallback {
    final ProviderSession client;
    final String endpoint;
    final String email;
    /**
     * retryCount is not read here; it is passed unchanged to every resend, so each retry keeps the
     * caller's value.
     */
    final int retryCount;

    PasswordResetRequestCallback(ProviderSession client, String endpoint, String email, int retryCount) {
        this.client = client;
        this.endpoint = endpoint;
        this.email = email;
        this.retryCount = retryCount;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, endpoint, HttpMethod.POST);
        // A missing body is taken as a connectivity problem and shown as a localized network alert
        // instead of being parsed.
        if (jsonResponse == null) {
            if (client.debugMode) {
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiLogin......", false);
            }
            Intent intent = new Intent(client.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001", Localizer.getInstance().localize(client.activity.getResources().getString(R.string.network_issue_alert_1)));
            client.activity.startActivity(intent);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(client.context);
            JSONObject jObject = (JSONObject) jsonBuilder.buildJson(jsonResponse);
            try {
                // The request id decides success. It is read with getInt, so a non-numeric id ends
                // in the JSONException handler below.
                if (!jObject.isNull("PwdResetRequestId")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("Password reset request ID received...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    if (client.debugMode) {
                        Logger2.getInstance().log("Verification Code: " + jObject.getString("VerificationCode"), 'i', "Weyi-WeyiLogin......", false);
                    }
                    Intent intent = new Intent(client.context, RequestResetPasswordActivity.class);
                    intent.putExtra("1011", jObject.getInt("PwdResetRequestId"));

                    // The server may move the client to another API address through NewURL, and it
                    // is applied before startActivity, so it is in place when the reset screen
                    // opens.
                    if (!jObject.isNull("NewURL")) {
                        String apiUrl = jObject.getString("NewURL");
                        client.setApiUrl(apiUrl);
                    }
                    client.activity.startActivity(intent);
                } else if (!jObject.isNull("Description")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("No request ID found...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    if (!jObject.isNull("AdditionalInfo")) {
                        // updateApiUrlFromJson is evaluated first, so it runs on every such reply
                        // even when the counter then blocks the retry. The resend happens only
                        // when it returns true and loadCounter is not a multiple of 5. Starting
                        // from 1, retries occur at 1, 2, 3 and 4; once the counter reaches 5, the
                        // next such reply shows the alert instead. A counter of 0 allows no retry.
                        if (client.updateApiUrlFromJson(jObject) && client.loadCounter % 5 != 0) {
                            client.loadCounter++;
                            client.send(email, retryCount);
                        } else {
                            // When retries stop in debug mode, a fixed test-version notice
                            // replaces the server text and the counter is not advanced. Otherwise
                            // the counter is bumped past the multiple of 5, for example from 5 to
                            // 6, so a following reply may retry again.
                            if (client.debugMode) {
                                Intent intent = new Intent(client.context, AlertDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("1001", "This is a test version of this application\nPlease use a test email to request a password reset.");
                                client.activity.startActivity(intent);
                            } else {
                                client.loadCounter++;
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
        if (position >= 100) {
            client.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }
}
