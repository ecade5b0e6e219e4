package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.FAQWebViewActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response to fetchFaqUrl. It opens the FAQ page in FAQWebViewActivity or shows an
 * alert, and sends no broadcast.
 */
class FaqUrlListener implements ApiCallback{

    final ProfileApi owner;
    /**
     * This is the relative URL of the request, kept for logRequest.
     */
    final String url;

    FaqUrlListener(ProfileApi parent, String fullUrl) {
        this.owner = parent;
        this.url = fullUrl;
    }

    /**
     * Handles the response of the request.
     *
     * @param taskId        contains the responseCode associated with response
     * @param response      contains the raw response output
     */
    @Override
    public void onPositionValue(int taskId, String response) {
        // Adding the logging mechanism here
        this.owner.logRequest(taskId, response, url, HttpMethod.GET);

        // do the check if there is any network issue or moving server issue occurred
        // that's the cause of NULL response from server
        if (response == null) {
            // A null response shows the network alert and skips parsing.
            if (this.owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiProfile....", false);
            // Show the user that there is a connection issue and immediately the an Activity that would prompt the user as warning for the issue
            // as the  application is incapable to do actions since no internet is available
            Intent alertDialog = new Intent(this.owner.context, AlertDialogActivity.class);
            alertDialog.putExtra("1001", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.activity.startActivity(alertDialog);
        } else {
            JsonBuilder jsonBuilder = new JsonBuilder(this.owner.context);
            // This expects a JSON object body. There is no array branch here, unlike the other
            // listeners, and no invalid-token check.
            JSONObject jsonObject = (JSONObject) jsonBuilder.buildJson(response);
            try {
                // Content takes priority. Description is consulted only when Content is missing or
                // JSON null.
                if (!jsonObject.isNull("Content")) {
                    if (this.owner.debugMode)
                        Logger2.getInstance().log("FAQ Url received: " + jsonObject.getString("Content"), 'i', "Weyi-WeyiProfile....", false);
                    // This one is started from the activity, so it needs no NEW_TASK flag.
                    Intent intent = new Intent(this.owner.context, FAQWebViewActivity.class);
                    intent.putExtra("1009", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.setting_6)));
                    intent.putExtra("1008", jsonObject.getString("Content"));
                    this.owner.activity.startActivity(intent);
                } else if (!jsonObject.isNull("Description")) {
                    if (this.owner.debugMode)
                        Logger2.getInstance().log("No content found...", 'i', "Weyi-WeyiProfile....", false);
                    // With both present, the alert text is Description, a newline, then
                    // AdditionalInfo. For example, "X" and "Y" give "X\nY".
                    if (!jsonObject.isNull("AdditionalInfo")) {
                        Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
                        intent.putExtra("1001", jsonObject.get("Description").toString() + "\n" + jsonObject.get("AdditionalInfo").toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.owner.activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
                        intent.putExtra("1001", jsonObject.get("Description").toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.owner.activity.startActivity(intent);
                    }
                } else {
                    // This path is reached when neither Content nor Description is present.
                    if (this.owner.debugMode)
                        Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Weyi-WeyiProfile....", false);
                    Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
                    intent.putExtra("1001", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.unknown_error)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.owner.activity.startActivity(intent);
                }
            } catch (JSONException e) {
                // A JSON read failure is reported, and the user still gets the generic
                // unknown-error alert.
                this.owner.reportError(e,null,false,false);
                Intent alertInit = new Intent(owner.context, AlertDialogActivity.class);
                alertInit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertInit.putExtra("1001", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(alertInit);
            }
        }
    }

    /**
     * Hides the progress indicator once the <code>percent</code> is
     * more or equal to 100.
     *
     * @param percent percentage number denoting completion level
     */
    @Override
    public void onPositionChanged(int percent) {
        // Only this callback hides the progress shown by fetchFaqUrl.
        if (percent >= 100) this.owner.hideProgress();
    }

    /**
     * Logs the failure of the request.
     *
     * @param message the failure message
     */
    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiProfile....", true);
    }
}
