/*
 * Handles the server's reply to the device-token POST that ProviderRepository.postDeviceToken
 * sends to Provider/Device. A 200 status makes the registration id held by owner.apiClient the
 * current one. Any other status opens an AlertDialogActivity whose message text travels in the
 * extra keyed "1001". That text depends on the reply body: a warning title for a null body, the
 * server's Description (plus AdditionalInfo when present), or a generic localized popup when there
 * is no Description or the body cannot be read. Progress updates are ignored and transport
 * failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every field it reads lives on the owning ProviderRepository, which
 * passes itself in.
 */
class DeviceTokenCallback implements ApiCallback{
    final ProviderRepository owner;

    DeviceTokenCallback(ProviderRepository owner){
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int position, String result) {
        // Check to make sure it worked before updating the Current Device Token
        owner.recordRequest(position, result, "Provider/Device", HttpMethod.POST);
        // position carries the HTTP status here, and only exactly 200 counts as success, so 201 or
        // 204 also take the alert path.
        if (position == 200) {
            // Reads the token again from apiClient and marks it as current; on any failure the
            // current id is left unchanged.
            owner.apiClient.setCurrentRegistrationId(owner.apiClient.getRegistrationId());
        }else{
            // A null body has nothing to parse, so only the localized warning title is shown.
            if(result == null){
                if(owner.debugLogging) Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Sample-SampleApp...", false);
                Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
                intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToAlert.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.warning_title)));
                owner.activity.startActivity(intentToAlert);
            }else {
                JSONObject jsonObject = (JSONObject) new JsonBuilder(owner.context).buildJson(result);
                try {
                    if (!jsonObject.isNull("Description")) {
                        if(owner.debugLogging) Logger2.getInstance().log("Posting the Device Token was unsuccessful...", 'i', "Sample-SampleApp...", false);
                        if (!jsonObject.isNull("AdditionalInfo")) {
                            Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
                            intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Example: Description "Invalid token" with AdditionalInfo "Expired"
                            // gives the two-line message "Invalid token\nExpired".
                            intentToAlert.putExtra("1001",
                                    jsonObject.get("Description").toString() + "\n" + jsonObject.get("AdditionalInfo").toString());
                            owner.activity.startActivity(intentToAlert);
                        } else {
                            Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
                            intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentToAlert.putExtra("1001", jsonObject.get("Description").toString());
                            owner.activity.startActivity(intentToAlert);
                        }
                    }else{
                        // The body parsed but has no usable Description, so a generic localized
                        // message is shown in its place.
                        if (owner.debugLogging)
                            Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Sample-SampleApp...", false);
                        Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
                        intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentToAlert.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.popup_alert_1)));
                        owner.activity.startActivity(intentToAlert);
                    }

                } catch (JSONException ex) {
                    // Reading Description or AdditionalInfo failed; the error is logged and
                    // reported as non-fatal, then the same generic message as above is shown.
                    owner.reportError(ex, null, false, false);

                       Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
                        intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentToAlert.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.popup_alert_1)));
                        owner.activity.startActivity(intentToAlert);
                }
            }
        }

    }

    /**
     * postDeviceToken shows no progress bar, so there is nothing to hide here.
     */
    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: "+ message, 'e', "Sample-SampleApp...", true);
    }
}
