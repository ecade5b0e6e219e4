package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.models.Region;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response to fetchRegions. It fills owner.regionData and owner.regionList, then
 * broadcasts regionInfo.
 */
class RegionsListener implements ApiCallback {

    final ProfileApi owner;
    /**
     * This is the relative URL of the request, kept for logRequest.
     */
    final String url;

    RegionsListener(ProfileApi parent, String fullUrl){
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
        this.owner.logRequest(taskId, response, url, HttpMethod.GET);

        // do the check if there is any network issue or moving server issue occurred
        // that's the cause of NULL response from server
        if (response == null) {
            // The null check precedes handleInvalidToken, which parses the body on a 403.
            if (this.owner.debugMode)
                Logger2.getInstance().log("Recieved NULL response, check internet and/or server connections...", 'i', "Weyi-WeyiProfile....", false);
            // Show the user that there is a connection issue and immediately the an Activity that would prompt the user as warning for the issue
            // as the  application is incapable to do actions since no internet is available
            Intent alertDialog = new Intent(this.owner.context, AlertDialogActivity.class);
            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alertDialog.putExtra("1001", Localizer.getInstance().localize(this.owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            this.owner.context.startActivity(alertDialog);
        } else {
            // call the handler to check if the token is invalid and if that's the case
            // this will prompt user to sign-in again.
            if (!this.owner.handleInvalidToken(taskId, response, true)) {
                // We need to decide if it's a array or an JSONObject as
                // this is associated with to different case
                JsonBuilder jsonBuilder = new JsonBuilder(this.owner.context);
                Object jsonObject = jsonBuilder.buildJson(response);
                if (jsonBuilder.isJsonArray()) {
                    // The parsed array replaces any earlier regionData.
                    this.owner.regionData = (JSONArray) jsonObject;

                    for (int i = 0; i < this.owner.regionData.length(); i++) {
                        try {
                            JSONObject temp = this.owner.regionData.getJSONObject(i);
                            // Missing fields fall back to -1 for RegionId and SystemLanguageId,
                            // null for the strings, and false for Available.
                            Region region = new Region(
                                    temp.optInt("RegionId", -1),
                                    temp.optString("RegionCode", null),
                                    temp.optString("RegionName", null),
                                    temp.optString("Abbreviation", null),
                                    temp.optInt("SystemLanguageId", -1),
                                    temp.optBoolean("Available", false),
                                    temp.optString("Sort", null)
                            );
                            // This appends without a null check, which relies on fetchRegions
                            // having created regionList.
                            this.owner.regionList.add(region);
                        } catch (JSONException e) {
                            // The failing element is reported and skipped, and the rest are still
                            // read.
                            this.owner.reportError(e,null,false,false);
                        }
                    }
                } else if (jsonBuilder.isJsonObject()) {
                    JSONObject response_ = (JSONObject) jsonObject;
                    // An object without Description produces no alert and adds no regions.
                    if (!response_.isNull("Description")) {
                        if (this.owner.debugMode)
                            Logger2.getInstance().log("No Region Information found...", 'i', "Weyi-WeyiProfile....", false);
                        try {
                            Intent alertDialog = new Intent(this.owner.context, AlertDialogActivity.class);
                            alertDialog.putExtra("1001", response_.get("Description").toString());
                            alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.owner.context.startActivity(alertDialog);
                        } catch (JSONException e) {
                            this.owner.reportError(e,null,false,false);
                        }
                    }
                } else if (jsonBuilder.isParsed()) {
                    // Plain string responses are not handled
                }
            }
        }
        // This broadcast goes out on every path, including failures, so receivers should check
        // getRegions for content.
        Intent fetchRegion = new Intent("com.galtevex.weyiandroid.provider.regionInfo");
        LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(fetchRegion);
    }

    /**
     * Hides the progress indicator once the <code>percent</code> is
     * more or equal to 100.
     *
     * @param percent percentage number denoting completion level
     */
    @Override
    public void onPositionChanged(int percent) {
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
