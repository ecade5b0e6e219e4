/*
 * Handles the reply to a GET request for a content link made by a ProfileApi owner, and shares
 * that owner's context, activity, debug flag and url field. Each reply is logged first, then
 * sorted into one of four outcomes: no reply, a Content value, a Description error, or anything
 * else. A Content value is stored in owner.url and announced by a local broadcast, so receivers
 * must read owner.url after the broadcast arrives. Every other outcome opens AlertDialogActivity
 * with its message under the "1001" extra. Progress is hidden once reported progress reaches 100.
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

class ContentUrlResponseHandler implements ApiCallback {
    /**
     * Supplies the context, activity, debug flag and shared url field; the result is written into
     * owner.url rather than returned.
     */
    final ProfileApi owner;
    /**
     * The request path, kept only so the reply can be logged against it.
     */
    final String url;

    ContentUrlResponseHandler(ProfileApi owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onPositionValue(int position, String response) {
        owner.logRequest(position, response, url, HttpMethod.GET);
        // A null response means no reply arrived, so the network alert is shown and nothing is
        // parsed.
        if (response == null) {
            if (owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Acme-AcmeProfile....", false);
            Intent alertDialog = new Intent(owner.context, AlertDialogActivity.class);
            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertDialog.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            owner.activity.startActivity(alertDialog);
        } else {
            JsonBuilder objJson = new JsonBuilder(owner.context);
            final JSONObject o = (JSONObject) objJson.buildJson(response);

            try {
                // isNull is true both for a missing key and for an explicit JSON null, so this
                // branch runs only when Content holds a real value.
                if (!o.isNull("Content")) {
                    // Must be set before the broadcast below, because the intent carries no extras
                    // and receivers find the link only in this shared field.
                    owner.url = o.getString("Content");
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
                        // Example: Description "Not found" with AdditionalInfo "Try later" shows
                        // as "Not found\nTry later".
                        i.putExtra("1001", o.get("Description").toString() + "\n" + o.get("AdditionalInfo").toString());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.activity.startActivity(i);
                    } else {
                        Intent i = new Intent(owner.context, AlertDialogActivity.class);
                        i.putExtra("1001", o.get("Description").toString());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                // Any JSONException from reading the fields is reported through the owner and
                // answered with the same unknown-error alert as the fallback branch.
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
        // A value of 100 or more hides the owner's progress indicator; 99 leaves it showing.
        if (position >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // A failed request is only logged at level 'e'; no alert is shown and progress is not
        // hidden here.
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Acme-AcmeProfile....", true);
    }
}
