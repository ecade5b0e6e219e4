/*
 * Handles the response of a GET to Provider/DailyScheduleOption for a ProviderRepository. Every
 * response is recorded first. A missing body raises a localized network alert, while a 200 JSON
 * array is parsed item by item into DailyScheduleOption objects that are appended to the owner's
 * list, followed by a local broadcast saying the options were retrieved. Progress updates from the
 * request hide the owner's progress indicator once they reach 100.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.model.DailyScheduleOption;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DailyScheduleOptionListener implements ApiCallback {
    final ProviderRepository owner;

    DailyScheduleOptionListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "Provider/DailyScheduleOption", HttpMethod.GET);

        // The body can be Java null or the literal text null; both count as a network failure, and
        // no broadcast is sent in that case.
        if (result == null || result.equalsIgnoreCase("null")) {
            Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
            popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_issue_alert_1)));
            owner.activity.startActivity(popupAlertIntent);
        } else {
            // A non-200 status, or a body that is not a JSON array, is ignored without an alert or
            // a broadcast.
            if (mPosition == 200) {
                JsonBuilder json = new JsonBuilder(owner.context);
                Object results = json.buildJson(result);

                if (json.isJsonArray()) {
                    JSONObject dailySchedule = null;
                    JSONArray todaysSchedule = (JSONArray)results;
                    if (owner.debugLogging) {
                        Logger2.getInstance().log("The initial JSONArray is: "+ todaysSchedule.toString() , 'i',"Weyi-WeyiBusiness...", false);
                    }
                    // Items are appended to whatever the list already holds; nothing here clears
                    // it first.
                    for (int i = 0; i < todaysSchedule.length(); i++) {
                        try {
                            dailySchedule = todaysSchedule.getJSONObject(i);
                            // Missing fields fall back to defaults: empty strings, CodeId 0,
                            // SystemLanguageId 1 and Available false. An element that is not a
                            // JSON object is reported and skipped, and the loop goes on with the
                            // next one.
                            String category = dailySchedule.optString("Category", "");
                            int codeId = dailySchedule.optInt("CodeId", 0);
                            String codeShort = dailySchedule.optString("CodeShort", "");
                            String codeLong = dailySchedule.optString("CodeLong", "");
                            String sortOrder = dailySchedule.optString("SortOrder", "");
                            int languageId = dailySchedule.optInt("SystemLanguageId", 1);
                            boolean available = dailySchedule.optBoolean("Available", false);
                            DailyScheduleOption tempOption = new DailyScheduleOption(category, codeId, codeShort, codeLong, sortOrder, languageId, available);
                            owner.dailyScheduleOptions.add(tempOption);
                        } catch (JSONException e) {
                            owner.reportError(e, null, false, false);
                        }
                    }
                    // This broadcast is sent even when the array is empty or some items failed.
                    Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsRetrieved");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Values below 100 leave the indicator shown; for example 40 does nothing and 100 hides
        // it.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
