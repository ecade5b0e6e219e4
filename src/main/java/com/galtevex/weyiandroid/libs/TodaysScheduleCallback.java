/*
 * Rebuilds owner.todaySchedule from the Provider/WorkingSchedule/Today GET started by
 * fetchTodaySchedule. The reply must be a JSON object whose ScheduleList array holds a first day
 * object. That day's date fields are copied into each ScheduleEntry built from the day's own
 * nested ScheduleList of sub-schedules. Success sends todaysWorkscheduleRetrieved, and every
 * failure path, including a transport failure reported through onMessage, sends
 * todaysWorkscheduleRetrieveFailed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.model.ScheduleEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TodaysScheduleCallback implements ApiCallback{
    final ProviderRepository owner;

    TodaysScheduleCallback(ProviderRepository owner){ this.owner = owner; }

    @Override
    public void onPositionValue(int position, String result) {
        owner.recordRequest(position, result, "Provider/WorkingSchedule/Today", HttpMethod.GET);
        if(result != null && !result.equalsIgnoreCase("null")) {
            if (position == 200) {
                JSONObject jsonObject = (JSONObject) new JsonBuilder(owner.context).buildJson(result);
                if(owner.debugLogging) Logger2.getInstance().log("The initial JSONObject is: " + jsonObject.toString(), 'i', "Sample-SampleApp...", false);

                // A missing or null top-level ScheduleList sends the failed broadcast.
                if (!jsonObject.isNull("ScheduleList")) {
                    try {
                        JSONArray jsonarray = jsonObject.getJSONArray("ScheduleList");
                        if(owner.debugLogging) Logger2.getInstance().log("The JSONArray for Todays Schedules is: " + jsonarray.toString(), 'i', "Sample-SampleApp...", false);
                        // Only the first day is read; an empty outer ScheduleList makes
                        // getJSONObject(0) throw, which lands in the catch and sends the failed
                        // broadcast.
                        JSONObject thisJsonObject = jsonarray.getJSONObject(0);
                        if(owner.debugLogging) Logger2.getInstance().log("The first JSONObject for Todays Schedule is: "+ thisJsonObject.toString(), 'i', "Sample-SampleApp...", false);
                        // Missing date fields become empty strings instead of failing the parse.
                        String theDate_local = thisJsonObject.optString("TheDate_Local", "");
                        String dateDescription = thisJsonObject.optString("DateDescription", "");
                        String weekDayDescription = thisJsonObject.optString("WeekDayDescription", "");
                        // Unlike the optString reads, getJSONArray throws when the nested
                        // ScheduleList is missing, so that case also ends in the failed broadcast.
                        JSONArray dailyScheduleList = thisJsonObject.getJSONArray("ScheduleList");
                        if(owner.debugLogging) Logger2.getInstance().log("The JSONArray of SubSchedules is: "+ dailyScheduleList.toString(), 'i', "Sample-SampleApp...", false);
                        // The list is cleared only when new entries follow. With an empty nested
                        // list it keeps what it held, which after fetchTodaySchedule is a fresh
                        // empty list, and the success broadcast is still sent.
                        if(dailyScheduleList.length() > 0){
                            owner.todaySchedule.clear();
                        }
                        for (int i = 0; i < dailyScheduleList.length(); i++) {
                            JSONObject dailyJsonObj = dailyScheduleList.getJSONObject(i);
                            if(owner.debugLogging) Logger2.getInstance().log("The " + (i + 1) +" JSON Object subschedule is: " + dailyJsonObj.toString(), 'i', "Sample-SampleApp...", false);
                            // Retrieve Data
                            String timeFrom_Local = dailyJsonObj.optString("TimeFrom_Local", "");
                            String timeTo_Local = dailyJsonObj.optString("TimeTo_Local", "");
                            String hourRange = dailyJsonObj.optString("HourRange", "");
                            // A missing or non-numeric AvailableCodeId becomes 0, just as the
                            // string fields fall back to empty.
                            int availableCodeId = dailyJsonObj.optInt("AvailableCodeId", 0);
                            String availableStatus = dailyJsonObj.optString("AvailableStatus", "");
                            String timeFrom_Local_Str =  dailyJsonObj.optString("TimeFrom_LocalStr", "");
                            String timeTo_Local_Str =  dailyJsonObj.optString("TimeTo_LocalStr", "");
                            // Example: a day with two sub-schedules yields two entries that share
                            // TheDate_Local, DateDescription and WeekDayDescription and differ
                            // only in their time and availability fields.
                            ScheduleEntry entry = new ScheduleEntry(theDate_local, dateDescription, weekDayDescription, timeFrom_Local, timeTo_Local, hourRange, availableCodeId, availableStatus, timeFrom_Local_Str, timeTo_Local_Str);
                            owner.todaySchedule.add(entry);
                        }
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieved");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    } catch (JSONException ex) {
                        // A read failure after the list was cleared leaves the entries parsed so
                        // far in todaySchedule, but listeners only get the failed broadcast.
                        owner.reportError(ex, null, false, false);
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed");
                    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            }
        }else{
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: "+ message, 'e', "Sample-SampleApp...", true);
        // Unlike the other callbacks here, a transport failure also sends the failed broadcast, so
        // listeners waiting on this fetch still get a reply.
        Intent intent = new Intent("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed");
        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
    }
}
