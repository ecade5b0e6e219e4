/*
 * Handles the answer to the POST sent by ProviderSession.validateMobileNumber and keeps the number
 * the code was requested for. The status code is not checked: any non-null body is parsed. A
 * ValidationCode in the body opens CodeVerificationActivity with the number. Otherwise a
 * Description, with AdditionalInfo on a second line, is shown as an alert. JSON errors show the
 * localized unknown-error text, a null body is only logged in debug builds, and progress reports
 * are ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.CodeVerificationActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class MobileValidateCallback implements ApiCallback {

    final ProviderSession owner;
    /**
     * Forwarded to CodeVerificationActivity in extra "1004" and written to the debug log.
     */
    final String mobileNumber;

    MobileValidateCallback(ProviderSession owner, String mobileNumber) {
        this.owner = owner;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onPositionValue(int resultCode, String result) {
        owner.onResponse(resultCode, result, "Provider/MobileNumber/Validate", HttpMethod.POST);
        // Unlike MobileConfirmCallback there is no status check, so a body that comes with an
        // error status is handled the same way as a 200.
        if (result == null) {
            if(owner.debugMode){Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "App-AppLogin......", false);}
        } else {
            try {
                JSONObject clientJson = (JSONObject) new JsonBuilder(owner.context).buildJson(result);

                //if json post data contains a validationCode...
                if ((clientJson.isNull("ValidationCode")) == false) {
                    // Debug builds log the received validation code itself.
                    if(owner.debugMode){Logger2.getInstance().log("Validation Code Received: " + clientJson.get("ValidationCode").toString(), 'i', "App-AppLogin......", false);}
                    if(owner.debugMode){Logger2.getInstance().log("Sending to Mobile Number: " + mobileNumber, 'i', "App-AppLogin......", false);}

                    // ValidationCode is tested first, so when a body has both keys only the
                    // verification screen opens and the Description is ignored.
                    Intent intent = new Intent(owner.context, CodeVerificationActivity.class);
                    intent.putExtra("1004", mobileNumber);
                    owner.activity.startActivity(intent);

                    //if json post data contains a description...
                } else if ((clientJson.isNull("Description")) == false) {
                    //if description also contains additional info...
                    if ((clientJson.isNull("AdditionalInfo")) == false) {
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
                // A JSONException is logged as non-fatal and replaced by the localized
                // unknown_error alert; a body with neither key shows nothing.
                owner.logError(e, null, false, false);
                Intent intent = new Intent(owner.context, AlertDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                owner.activity.startActivity(intent);
            }
        }
    }

    /**
     * Progress is ignored here; validateMobileNumber does not show the progress circle.
     */
    @Override
    public void onPositionChanged(int progress) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "App-AppLogin......", true);
    }
}
