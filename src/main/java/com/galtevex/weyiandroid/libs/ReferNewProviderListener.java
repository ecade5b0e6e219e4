/*
 * Handles the reply to a GET for a provider referral URL. After the request is recorded, a 200
 * reply whose JSON holds a URL stores that URL in the owner's referUrl and broadcasts
 * referralComplete. Every other outcome shows a localized alert and broadcasts referralFailed, so
 * listeners receive exactly one of the two broadcasts for each reply.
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

class ReferNewProviderListener implements ApiCallback {
    final ProviderRepository owner;

    ReferNewProviderListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "Provider/URL/ReferNewProvider", HttpMethod.GET);

        // Both Java null and the text null count as no reply. This path also logs the value at
        // error level and uses the network-issue text rather than the network-error text used
        // below.
        if (result == null || result.equalsIgnoreCase("null")) {
            Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
            popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.activity.startActivity(popupAlertIntent);
            Logger2.getInstance().log("Failed to obtain QRCode. Received " + result + " message on API call.", 'e',"Weyi-WeyiBusiness...", true);
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        } else {
            // A non-null body with a value other than 200, or a body without a URL, gives an
            // alert and referralFailed.
            if (mPosition == 200) {
                JsonBuilder json = new JsonBuilder(owner.context);
                JSONObject results = (JSONObject)json.buildJson(result);
                if (!results.isNull("URL")) {
                    try {
                        // referUrl is set before the broadcast so that receivers can read it when
                        // they react.
                        owner.referUrl = results.getString("URL");
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralComplete");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    } catch (JSONException e) {
                        // The URL field was present but could not be read as a string. Besides the
                        // alert and the failed broadcast, the exception is reported with a message
                        // and the true flag, unlike the other listeners, which pass null and
                        // false.
                        Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
                        popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
                        owner.activity.startActivity(popupAlertIntent);
                        owner.reportError(e, "JSONException occurred while attempting to obtain QRCode", true, false);
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralFailed");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    }
                } else {
                    failReferral();
                }
            } else {
                failReferral();
            }
        }
    }

    /**
     * Shared failure path: a network-error alert followed by a referralFailed broadcast, with no
     * logging.
     */
    private void failReferral() {
        Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
        popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
        owner.activity.startActivity(popupAlertIntent);
        Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralFailed");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Progress of 100 or more hides the owner's progress indicator.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // Request-level failures are only logged.
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
