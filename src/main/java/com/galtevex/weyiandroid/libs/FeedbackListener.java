/*
 * Handles the reply to the POST to "Provider/Feedback" for an EvaluationManager. Every reply first
 * goes to owner.onApiResult, and a 200 status then calls owner.callback.onComplete. On any other
 * status the body decides the alert. No body shows a localized network error, a "Description"
 * shows the server text, and anything else or a parse error shows a localized unknown error.
 * Progress of 100 or more hides the progress indicator, and transport messages are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackListener implements ApiCallback {

    final EvaluationManager owner;

    FeedbackListener(EvaluationManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        owner.onApiResult(statusCode, value, "Provider/Feedback", HttpMethod.POST);
        // onComplete fires only on 200; every failure branch below ends by starting an alert
        // dialog instead.
        if (statusCode == 200){
            owner.callback.onComplete();
        }else{
            if (value == null) {
                //handle error
                if (owner.verbose) {
                    Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiRatingSumma",false);
                }
                Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra("1001",Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
                owner.activity.startActivity(dialogIntent);
            } else {
                //handle it
                JsonBuilder jb = new JsonBuilder(owner.context);
                JSONObject obj = (JSONObject) jb.buildJson(value);
                try{
                    // For a body such as {"Description":"Bad rating","AdditionalInfo":"Try
                    // later"}, the dialog shows "Bad rating" and "Try later" on two lines; without
                    // AdditionalInfo it shows only the description.
                    if (!obj.isNull("Description")){
                        if (owner.verbose) {
                            Logger2.getInstance().log("Feedback failed on Server side...", 'i', "Weyi-WeyiRatingSumma", false);
                        }
                        if (!obj.isNull("AdditionalInfo")){
                            Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The raw server strings are shown here without localization, unlike
                            // the fallback messages.
                            dialogIntent.putExtra("1001", obj.get("Description").toString() + "\n" + obj.get("AdditionalInfo").toString());
                            owner.activity.startActivity(dialogIntent);
                        }else{
                            Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            dialogIntent.putExtra("1001", obj.get("Description").toString());
                            owner.activity.startActivity(dialogIntent);
                        }
                    }else{
                        // Reached when the body parses but has no Description, for example an
                        // empty object or a Description set to null.
                        if (owner.verbose) {
                            Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Weyi-WeyiRatingSumma", false);
                        }
                        Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.putExtra("1001",Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                        owner.activity.startActivity(dialogIntent);
                    }
                }catch (JSONException e){
                    // The exception is reported, then the same unknown-error alert as the
                    // unrecognized case is shown.
                    owner.reportException(e, null, false, false);
                    Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.putExtra("1001",Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.unknown_error)));
                    owner.activity.startActivity(dialogIntent);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int step) {
        // Step 100 or more counts as finished, so the indicator hides at 100 but not at 50.
        if (step >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-" + "WeyiRatingSumma", true);
    }

}
