/*
 * Handles the reply to a POST that updates a daily schedule option, with the endpoint path
 * supplied by the caller. After the request is recorded, a 200 status sends an updated broadcast,
 * and every other outcome shows an alert and sends an update-failed broadcast. The alert text
 * comes from the server's Description and AdditionalInfo fields when they are present; otherwise
 * it is a localized generic or network string.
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

class DailyScheduleOptionUpdateListener implements ApiCallback {
    final ProviderRepository owner;
    /**
     * Endpoint path that is passed to recordRequest together with the POST method.
     */
    final String endpoint;

    DailyScheduleOptionUpdateListener(ProviderRepository owner, String endpoint) {
        this.owner = owner;
        this.endpoint = endpoint;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, endpoint, HttpMethod.POST);

        // On a 200 reply the body is not read at all.
        if (mPosition == 200) {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdated");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        } else {
            // A null body means there was no server reply, so the network alert is shown; unlike
            // the GET listeners, the literal text null is not handled here and goes on to JSON
            // parsing below.
            if (result == null) {
                if (owner.debugLogging) Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i',"Weyi-WeyiBusiness...", false);
                Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
                owner.activity.startActivity(popupAlertIntent);
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdateFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            } else {
                JsonBuilder json = new JsonBuilder(owner.context);
                JSONObject results = (JSONObject)json.buildJson(result);
                String message;
                try {
                    // A Description field holds the server's explanation. Its text becomes the
                    // alert message, with AdditionalInfo added on a second line when present; for
                    // example, Description "Slot taken" and AdditionalInfo "Try later" produce a
                    // two-line message.
                    if (!results.isNull("Description")) {
                        if (owner.debugLogging) Logger2.getInstance().log("Updating daily schedule option was unsuccessful...", 'i',"Weyi-WeyiBusiness...", false);

                        if (!results.isNull("AdditionalInfo")) {
                            Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                            popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            message = results.get("Description").toString() + "\n" + results.get("AdditionalInfo").toString();
                            popupAlertIntent.putExtra("1001", message);
                            owner.activity.startActivity(popupAlertIntent);
                        } else {
                            Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                            popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            message = results.get("Description").toString();
                            popupAlertIntent.putExtra("1001", message);
                            owner.activity.startActivity(popupAlertIntent);
                        }
                    } else {
                        // Without a Description the response shape is not recognized, so a generic
                        // localized alert is shown instead.
                        if (owner.debugLogging) Logger2.getInstance().log("Failed to properly identify JSON response...", 'i',"Weyi-WeyiBusiness...", false);
                        Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                        popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.popup_alert_1)));
                        owner.activity.startActivity(popupAlertIntent);
                    }
                    // The failed broadcast follows every alert path in this branch, so listeners
                    // learn that the update did not go through.
                    Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdateFailed");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                } catch (JSONException e) {
                    // A field that cannot be read is reported and then handled like the other
                    // failures: a generic alert plus the failed broadcast.
                    owner.reportError(e, null, false, false);
                    Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                    popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.popup_alert_1)));
                    owner.activity.startActivity(popupAlertIntent);
                    Intent intent2 = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdateFailed");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent2);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Hides the owner's progress indicator once progress reaches 100 or more.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // Request-level failures are only logged; this method sends no alert or broadcast.
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
