/*
 * Handles the reply to the GET of Provider/URL/Payment for a ProfileApi owner. After logging the
 * reply, it takes one of four paths. With no reply it shows a network alert; with a non-null URL
 * field it stores the value in owner.url and broadcasts that a web link is ready. With a
 * Description it shows that text in AlertDialogActivity, plus AdditionalInfo when present;
 * anything else gets a localized unknown-error alert. JSON read errors are reported through the
 * owner and get the same fallback alert, while request failures are only logged.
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

class PaymentUrlResponseHandler implements ApiCallback {
    final ProfileApi owner;

    PaymentUrlResponseHandler(ProfileApi owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int errorCode, String errorMessage) {
        owner.logRequest(errorCode, errorMessage, "Provider/URL/Payment", HttpMethod.GET);
        // No body means no reply came back, so nothing is parsed.
        if (errorMessage == null) {
            if (owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeProfile....", false);
            Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            owner.activity.startActivity(alertDialog);
        } else {
            JsonBuilder objJson = new JsonBuilder(owner.context);
            final JSONObject o = (JSONObject) objJson.buildJson(errorMessage);

            try {
                // Only the URL key counts as success here; a reply with Content instead falls
                // through to the Description or fallback checks.
                if (!o.isNull("URL")) {
                    // Set before the broadcast, because the intent carries no extras and receivers
                    // read the link from owner.url.
                    owner.url = o.getString("URL");
                    if (owner.debugMode)
                        Logger2.getInstance().log("Privacy Url received: " + owner.url, 'i', "Acme-AcmeProfile....", false);
                    Intent weblinkReadyIntent = new Intent("com.galtevex.weyiandroid.provider.weblinkRetrieved");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(weblinkReadyIntent);
                } else if (!o.isNull("Description")) {
                    //No content received...
                    if (owner.debugMode)
                        Logger2.getInstance().log("No content found...", 'i', "Acme-AcmeProfile....", false);
                    if (!o.isNull("AdditionalInfo")) {
                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Example: {"Description":"Error","AdditionalInfo":"Retry"} shows "Error"
                        // and "Retry" on separate lines.
                        i.putExtra("1001", o.get("Description").toString() + "\n" + o.get("AdditionalInfo").toString());
                        owner.activity.startActivity(i);
                    } else {
                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("1001", o.get("Description").toString());
                        owner.activity.startActivity(i);
                    }
                } else {
                    //Unable to identify return JSON type...
                    if (owner.debugMode)
                        Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeProfile....", false);
                    Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
                    alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(alertDialog);
                }
            } catch (JSONException je ) {
                // Reported through the owner, then answered with the same localized unknown-error
                // text as the fallback branch.
                owner.reportError(je, null, false, false);
                Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
                alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(alertDialog);
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // A value of 100 or above hides progress; lower values, such as 50, leave it showing.
        if (position >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // Only logs at level 'e'; the user sees no alert for a failed request.
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Acme-AcmeProfile....", true);
    }
}
