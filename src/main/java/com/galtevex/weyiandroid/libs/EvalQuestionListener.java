/*
 * Handles the reply to the POST to "Provider/Task/EvalQuestion" for an EvaluationManager. A null
 * body opens AlertDialogActivity with the localized network error. Otherwise a "Content" string is
 * stored as owner.baseEndpoint, other shapes are only logged when verbose is on, and
 * owner.callback.onComplete fires whether or not Content was found. Progress of 100 or more hides
 * the progress indicator.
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

class EvalQuestionListener implements ApiCallback {

    final EvaluationManager owner;

    EvalQuestionListener(EvaluationManager parent){
        owner = parent;
    }

    @Override
    public void onPositionValue(int statusCode, String value) {
        // Runs before the null check, so onApiResult sees every reply, including a null body.
        owner.onApiResult(statusCode, value, "Provider/Task/EvalQuestion", HttpMethod.POST);
        if (value == null) {
            //handle error
            if (owner.verbose) {
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiRatingSumma",false);
            }
            Intent dialogIntent = new Intent(owner.context, AlertDialogActivity.class);
            // The dialog activity reads its message from the "1001" extra, here the localized
            // network error string.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("1001",Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
            owner.activity.startActivity(dialogIntent);
        } else {
            //handle it
            JsonBuilder jb = new JsonBuilder(owner.context);
            JSONObject obj = (JSONObject) jb.buildJson(value);
            try{
                // Content wins over Description: a reply with both stores Content, while a
                // Description alone is treated as a server error and only logged.
                if (!obj.isNull("Content")){
                    if (owner.verbose) {
                        Logger2.getInstance().log("Content received...", 'i', "Weyi-WeyiRatingSumma", false);
                    }
                    owner.baseEndpoint = obj.getString("Content");
                    if (owner.verbose) {
                        Logger2.getInstance().log("Web address stored: " + owner.baseEndpoint, 'i', "Weyi-WeyiRatingSumma", false);
                    }
                }else if (!obj.isNull("Description")){
                    //handle error
                    if (owner.verbose) {
                        Logger2.getInstance().log("No Content found...", 'i', "Weyi-WeyiRatingSumma", false);
                    }
                }else{
                    if (owner.verbose) {
                        Logger2.getInstance().log("Failed to properly identify JSON response...", 'i', "Weyi-WeyiRatingSumma", false);
                    }
                }
            }catch (JSONException e){
                owner.reportException(e, null, false, false);
            }

            // Also reached after a JSONException, since the catch only reports it.
            owner.callback.onComplete();
        }
    }

    @Override
    public void onPositionChanged(int step) {
        if (step>=100){
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-" + "WeyiRatingSumma", true);
    }

}
