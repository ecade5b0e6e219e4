/*
 * Handles the answer to the PUT that confirms the mobile number, sent by
 * ProviderSession.confirmMobileNumber. A 200 opens the profile screen. Any other status with a
 * body is parsed, and its Description is shown in AlertDialogActivity, with AdditionalInfo added
 * on a second line when present. A null body is only logged in debug builds. A progress report of
 * 100 or more hides the progress circle that confirmMobileNumber showed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.ProfileActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class MobileConfirmCallback implements ApiCallback {

    final ProviderSession owner;

    MobileConfirmCallback(ProviderSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int resultCode, String result) {
        owner.onResponse(resultCode, result, "Provider/MobileNumber/Confirm", HttpMethod.PUT);
        // Success is judged by the status alone; the body of a 200 is not read.
        if (resultCode == 200) {
            Intent intent = new Intent(owner.context, ProfileActivity.class);
            owner.activity.startActivity(intent);
        } else if (result == null) {
            if(owner.debugMode){Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "App-AppLogin......", false);}
        } else {
            try {
                JSONObject clientJson = (JSONObject) new JsonBuilder(owner.context).buildJson(result);

                //if json post data contains a description...
                if ((clientJson.isNull("Description")) == false) {

                    //if description also contains additional info...
                    if ((clientJson.isNull("AdditionalInfo")) == false) {
                        // The message travels in extra "1001". For example, Description "Code
                        // expired" with AdditionalInfo "Try again" becomes both texts joined by a
                        // newline; without AdditionalInfo only the Description is sent.
                        Intent intent = new Intent(owner.context, AlertDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("1001", (clientJson.get("Description")).toString() + "\n" + clientJson.get("AdditionalInfo").toString());
                        owner.activity.startActivity(intent);

                        //if no additional info...
                    } else {
                        Intent intent = new Intent(owner.context, AlertDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("1001", (clientJson.get("Description")).toString());
                        owner.activity.startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                // A JSONException while reading the body is logged as non-fatal, and the localized
                // unknown_error string is shown instead of the server text. A body with no
                // Description shows nothing at all.
                owner.logError(e, null, false, false);
                Intent intent = new Intent(owner.context, AlertDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPositionChanged(int progress) {
        // Only a report of 100 or more hides the circle; onMessage does not hide it.
        if(progress >= 100){
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        // Failures are logged at error level whatever debugMode is, unlike the null-response note
        // above.
        Logger2.getInstance().log("APIrequestPut failed: " + message, 'e', "App-AppLogin......", true);
    }
}
