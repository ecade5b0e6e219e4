/*
 * Handles the reply to a GET of the provider schedule availability code list. After the request is
 * recorded, a 200 body is parsed either as an array of code objects or as a single code object.
 * Each object that has a CodeId becomes a ScheduleAvailableCode appended to the owner's list, and
 * a manualWorkscheduleAvailabilities broadcast follows. A null body, the text null, another
 * status, or a body of any other shape produces neither an alert nor a broadcast.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.model.ScheduleAvailableCode;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScheduleAvailableListener implements ApiCallback {
    final ProviderRepository owner;

    ScheduleAvailableListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "CodeList/ProviderScheduleAvailable", HttpMethod.GET);

        // Unlike the daily schedule option listener, failure here is silent and no alert is shown.
        if (result != null && !result.equalsIgnoreCase("null")) {
            if (mPosition == 200) {
                JsonBuilder json = new JsonBuilder(owner.context);
                Object results = json.buildJson(result);
                if (json.isJsonArray()) {
                    try {
                        JSONObject availCode = null;
                        JSONArray availList = (JSONArray)results;
                        if (owner.debugLogging) Logger2.getInstance().log("The JSONArray for list of Availabilities is: "+ availList.toString() , 'i',"Weyi-WeyiBusiness...", false);

                        // An entry without CodeId, or with CodeId set to JSON null, is skipped; an
                        // entry whose CodeId cannot be read as a number is kept and gets CodeId 0
                        // from optInt.
                        for (int i = 0; i < availList.length(); i++) {
                            availCode = availList.getJSONObject(i);
                            if (owner.debugLogging) Logger2.getInstance().log("The JSONObject for available is: "+ availCode.toString() , 'i',"Weyi-WeyiBusiness...", false);
                            if (!availCode.isNull("CodeId")) {
                                // Other missing fields default to empty strings, SystemLanguageId
                                // 1 and Available false.
                                int codeId = availCode.optInt("CodeId", 0);
                                String codeShort = availCode.optString("CodeShort", "");
                                String codeLong = availCode.optString("CodeLong", "");
                                String sortOrder = availCode.optString("SortOrder", "");
                                int languageId = availCode.optInt("SystemLanguageId", 1);
                                boolean available = availCode.optBoolean("Available", false);

                                ScheduleAvailableCode tempCode = new ScheduleAvailableCode(codeId, codeShort, codeLong, sortOrder, languageId, available);
                                owner.scheduleAvailableCodes.add(tempCode);
                            }
                        }
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.manualWorkscheduleAvailabilities");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    } catch (JSONException e) {
                        // getJSONObject throws when an element is not an object, and the exception
                        // ends the whole loop: codes added before it stay in the list, but no
                        // broadcast is sent.
                        owner.reportError(e, null, false, false);
                    }
                } else if (json.isJsonObject()) {
                    JSONObject availCode = null;
                    availCode = (JSONObject)results;
                    if (owner.debugLogging) Logger2.getInstance().log("The JSONObject for available is: "+ availCode.toString() , 'i',"Weyi-WeyiBusiness...", false);
                    if (!availCode.isNull("CodeId")) {
                        int codeId = availCode.optInt("CodeId", 0);
                        String codeShort = availCode.optString("CodeShort", "");
                        String codeLong = availCode.optString("CodeLong", "");
                        String sortOrder = availCode.optString("SortOrder", "");
                        int languageId = availCode.optInt("SystemLanguageId", 1);
                        boolean available = availCode.optBoolean("Available", false);

                        ScheduleAvailableCode tempCode = new ScheduleAvailableCode(codeId, codeShort, codeLong, sortOrder, languageId, available);
                        owner.scheduleAvailableCodes.add(tempCode);
                    }
                    Intent intent = new Intent("com.galtevex.weyiandroid.provider.manualWorkscheduleAvailabilities");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Progress of 100 or more hides the owner's progress indicator.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
