/*
 * Handles the reply to the POST that completes a password reset. After the reply is reported to
 * the session, status 200 opens the login screen. Any other status is parsed as JSON and shown in
 * an alert dialog, built from the server's Description and AdditionalInfo when they are present,
 * or from a localized unknown-error text otherwise. Progress updates of 100 or more hide the
 * session's progress indicator, and transport failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.LoginActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordResetCallback implements ApiCallback {
    final ProviderSession client;

    final String email;

    PasswordResetCallback(ProviderSession client, String email) {
        this.client = client;
        this.email = email;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, email, HttpMethod.POST);
        // Only the status code decides success here; the body is not read on a 200 reply.
        if (code == 200) {
            Intent intent = new Intent(client.context, LoginActivity.class);
            client.activity.startActivity(intent);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(client.context);
            JSONObject jObject = (JSONObject) jsonBuilder.buildJson(jsonResponse);

            try {
                // A Description field marks a server error message; when AdditionalInfo is also
                // present, it is appended on a second line.
                if (!jObject.isNull("Description")) {
                    if (client.debugMode) {
                        Logger2.getInstance().log("Password reset failed to send...", 'i', "Weyi-WeyiLogin......", false);
                    }
                    if (!jObject.isNull("AdditionalInfo")) {
                        Intent intent = new Intent(client.context, AlertDialogActivity.class);
                        intent.putExtra("1001", jObject.get("Description").toString() + "\n" + jObject.get("AdditionalInfo").toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        client.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(client.context, AlertDialogActivity.class);
                        intent.putExtra("1001", jObject.get("Description").toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        // The progress indicator is hidden once the reported position reaches 100, so any value
        // above 100 hides it too.
        if (position >= 100) {
            client.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }
}
