package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.models.CodeItem;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is called on response that the device has received from server
 * after requesting for proficiency codes and this class will
 * fill the owner's proficiency codes and notify client
 * through LocalBroadcastManager to load the recently fetched proficiencyCodes.
 *
 */
class ProficiencyCodesListener implements ApiCallback{

    /**
     * The listener writes straight into owner.proficiencyCodes and owner.proficiencyList.
     */
    final ProfileApi owner;

    ProficiencyCodesListener(ProfileApi parentClass) {
        this.owner = parentClass;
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
        this.owner.logRequest(taskId, response, "CodeList/LanguageProficiency", HttpMethod.GET);

        // do the check if there is any network issue or moving server issue occurred
        // that's the cause of NULL response from server
        if (response == null) {
            // The null check must come before handleInvalidToken, which parses the body on a 403.
            if (this.owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiProfile....", false);
            // Show the user that there is a connection issue and immediately the an Activity that would prompt the user as warning for the issue
            // as the  application is incapable to do actions since no internet is available
            Intent buildAlert = new Intent(this.owner.context, AlertDialogActivity.class);
            // Resources come from owner.activity, so the activity must still be usable when the
            // response arrives.
            buildAlert.putExtra("1001", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            buildAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.context.startActivity(buildAlert);
        } else {
            // call the handler to check if the token is invalid and if that's the case
            // this will prompt user to sign-in again.
            if (!this.owner.handleInvalidToken(taskId, response, true)) {
                // We need to decide if it's a array or an JSONObject as
                // this is associated with to different case
                JsonBuilder jsonBuilder = new JsonBuilder(this.owner.context);
                Object jsonObject = jsonBuilder.buildJson(response);
                if (jsonBuilder.isJsonArray()) {
                    // The parsed array replaces the one fetchProficiencyCodes reset.
                    this.owner.proficiencyCodes = (JSONArray) jsonObject;
                    for (int i = 0; i < this.owner.proficiencyCodes.length(); i++) {
                        try {
                            JSONObject temp = this.owner.proficiencyCodes.getJSONObject(i);
                            // Missing fields get fallbacks: CodeId and SystemLanguageId become -1,
                            // CodeShort becomes "", CodeLong and SortOrder become null, and
                            // Available becomes false.
                            CodeItem proficiencyCode = new CodeItem(
                                    temp.optInt("CodeId", -1),
                                    temp.optString("CodeShort", ""),
                                    temp.optString("CodeLong", null),
                                    temp.optString("SortOrder", null),
                                    temp.optInt("SystemLanguageId", -1),
                                    temp.optBoolean("Available")
                            );
                            // Items are appended, so the list only starts empty if
                            // fetchProficiencyCodes ran before this response.
                            this.owner.proficiencyList.add(proficiencyCode);
                        } catch (JSONException e) {
                            // A bad element is reported and skipped, and the loop continues with
                            // the next one.
                            this.owner.reportError(e,null,false,false);
                        }
                    }
                } else if (jsonBuilder.isJsonObject()) {
                    JSONObject response_ = (JSONObject) jsonObject;
                    // An object without Description shows nothing, and the list stays as it was.
                    if (!response_.isNull("Description")) {
                        if (this.owner.debugMode)
                            Logger2.getInstance().log("No RegistrationStatusCodeId found...", 'i', "Weyi-WeyiProfile....", false);
                        try {
                            Intent intent = new Intent(this.owner.context, AlertDialogActivity.class);
                            intent.putExtra("1001", response_.get("Description").toString());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.owner.context.startActivity(intent);
                        } catch (JSONException e) {
                            this.owner.reportError(e,null,false,false);
                        }
                    }
                } else if (jsonBuilder.isParsed()) {
                    // Plain string responses are not handled
                }
            }
        }

        // Notify the client that the proficiency codes request has finished
        Intent intent = new Intent("com.galtevex.weyiandroid.provider.clientSelectProficiency");
        // This is sent on every path, including a null response, an invalid token or an error
        // object, so receivers must cope with an empty list.
        LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(intent);
    }

    /**
     * Hides the progress indicator once the <code>percent</code> is
     * more or equal to 100.
     *
     * @param percent percentage number denoting completion level
     */
    @Override
    public void onPositionChanged(int percent) {
        // Only this callback hides the progress shown by fetchProficiencyCodes.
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
