/*
 * Processes the reply to the GET of Provider/URL/TransactionHistory for a ProfileApi owner. A null
 * body raises the network alert. Otherwise the body is parsed, and a URL value that is present and
 * not null becomes owner.url, followed by a weblinkRetrieved local broadcast. Without a URL, a
 * Description is shown in AlertDialogActivity, with AdditionalInfo on a new line when available,
 * and any other shape shows the unknown-error text. JSON errors are reported to the owner and get
 * that same unknown-error alert.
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

class TransactionHistoryResponseHandler implements ApiCallback {
    final ProfileApi owner;

    TransactionHistoryResponseHandler(ProfileApi owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int errorCode, String errorMessage) {
        // Logged against the fixed path before any branch, so even null replies are recorded.
        owner.logRequest(errorCode, errorMessage, "Provider/URL/TransactionHistory", HttpMethod.GET);
        if (errorMessage == null) {
            if (owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeProfile....", false);
            Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            owner.activity.startActivity(alertDialog);
        } else {
            JsonBuilder objJson = new JsonBuilder(owner.context);
            // The top-level JSON must be an object, because the result is cast to JSONObject.
            final JSONObject o = (JSONObject) objJson.buildJson(errorMessage);

            try {
                // Checked before Description, so a reply carrying both a URL and a Description
                // counts as success.
                if (!o.isNull("URL")) {
                    // owner.url is the only channel for the link, because the broadcast below
                    // carries no data.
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
                        i.putExtra("1001", o.get("Description").toString() + "\n" + o.get("AdditionalInfo").toString());
                        owner.activity.startActivity(i);
                    } else {
                        // With only Description present, the dialog shows that text alone.
                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("1001", o.get("Description").toString());
                        owner.activity.startActivity(i);
                    }
                } else {
                    //Unable to identify return JSON type...
                    if (owner.debugMode)
                        Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Acme-AcmeProfile....", false);
                    // The string resource goes through Localizer before it is placed in the "1001"
                    // extra that carries the dialog text.
                    Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
                    alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(alertDialog);
                }
            } catch (JSONException je ) {
                // Any JSONException from the reads above ends here; it is reported through the
                // owner, then the user gets the unknown-error alert.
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
        if (position >= 100) {
            // A value of 100 or more hides the progress indicator.
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // Logged as an error only, with no alert and no retry.
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Acme-AcmeProfile....", true);
    }
}
