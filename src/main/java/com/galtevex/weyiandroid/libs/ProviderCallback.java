/*
 * Handles the GET of "Provider" issued by ProviderSession.refresh and writes the outcome into the
 * session. A null body shows a disconnect alert and sends no broadcast. Otherwise
 * RegistrationStatusCodeId is stored on the session, along with the Status text for code 999, and
 * the saved user is updated from the same JSON. A local registrationStatus broadcast then tells
 * listeners to read getRegistrationStatusCode. ProviderSession.start maps such a code to a screen
 * and checks providerStatus for 999.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ProviderCallback implements ApiCallback {

    final ProviderSession owner;

    ProviderCallback(ProviderSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int resultCode, String result) {
        owner.onResponse(resultCode, result, "Provider", HttpMethod.GET);
        // Reset first, so a missing or unreadable status leaves 0, which start treats as the
        // start screen.
        owner.registrationStatusCode = 0;
        if(result == null){
            if(owner.debugMode){Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "App-AppLogin......", false);}
            // The disconnect message is two localized strings joined by a newline, and extra
            // "1013" is set to true alongside it.
            Intent intent = new Intent(owner.context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("1001",
                    Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.first_disconnect_3))
                            + "\n" + Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.first_disconnect_4)));

            intent.putExtra("1013", true);
            owner.activity.startActivity(intent);
        } else {
            // Only the reads below sit inside the try; parsing here is outside it.
            JSONObject clientJson = (JSONObject) new JsonBuilder(owner.context).buildJson(result);
            try {
                if ((clientJson.isNull("RegistrationStatusCodeId")== false)) {
                    if(owner.debugMode){Logger2.getInstance().log("RegistrationStatusCodeId received...", 'i', "App-AppLogin......", false);}
                    // org.json getInt also accepts a numeric string. A value that cannot be read
                    // as an int throws, which leaves the code at 0.
                    owner.registrationStatusCode = clientJson.getInt("RegistrationStatusCodeId");

                    // providerStatus changes only for code 999 with a non-null Status. Otherwise
                    // it keeps its earlier value, which is the empty string on a new session.
                    if(owner.registrationStatusCode == 999 && (clientJson.isNull("Status") == false)) {
                        owner.providerStatus = clientJson.getString("Status");
                    }

                    // The other fields of this response are copied into the saved user.
                    owner.updateUserFromJson(clientJson);
                    if(owner.debugMode){Logger2.getInstance().log("ClientStatus Code: "+ owner.registrationStatusCode, 'i', "App-AppLogin......", false);}
                }  else if (!clientJson.isNull("Description")) {
                    if(owner.debugMode){Logger2.getInstance().log("No RegistrationStatusCodeId found...", 'i', "App-AppLogin......", false);}
                } else {
                    if(owner.debugMode){Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "App-AppLogin......", false);}
                }
            } catch (JSONException e) {
                owner.logError(e, null, false, false);
            }
            // Sent after the try, also when a JSONException was caught. Listeners then read
            // whatever code was set before the failure, or 0 if none was.
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.registrationStatus");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPositionChanged(int progress) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "App-AppLogin......", true);
    }
}
