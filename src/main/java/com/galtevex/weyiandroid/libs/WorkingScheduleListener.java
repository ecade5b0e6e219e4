/*
 * Handles the reply to a GET of the provider's working schedule. A 200 body is read as an object
 * whose ScheduleList holds day objects, each with its own nested ScheduleList of time slots. Each
 * slot becomes a ScheduleEntry that carries its day's date fields and is appended to the owner's
 * workingSchedule, and then a weekWorkscheduleRetrieved broadcast is sent. A null body, the text
 * null, another status, or a missing outer list ends processing without an alert or a broadcast.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.model.ScheduleEntry;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WorkingScheduleListener implements ApiCallback {
    final ProviderRepository owner;

    WorkingScheduleListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "Provider/WorkingSchedule", HttpMethod.GET);

        if (result != null && !result.equalsIgnoreCase("null")) {
            if (mPosition == 200) {
                JSONObject schedule = null;
                JsonBuilder json = new JsonBuilder(owner.context);
                Object results = json.buildJson(result);
                JSONObject twoWeekSchedule = (JSONObject)results;
                if (owner.debugLogging) Logger2.getInstance().log("The initial JSONObject is: " + twoWeekSchedule.toString(), 'i',"Weyi-WeyiBusiness...", false);
                // Shape read below: an outer ScheduleList of days, each holding TheDate_Local,
                // DateDescription, WeekDayDescription and an inner ScheduleList of slots; two days
                // with three and two slots give five entries.
                if (!twoWeekSchedule.isNull("ScheduleList")) {
                    try {
                        JSONArray weekSchedule = twoWeekSchedule.getJSONArray("ScheduleList");
                        if (owner.debugLogging) Logger2.getInstance().log("The JSONArray for Todays Schedules is: " + weekSchedule.toString(), 'i',"Weyi-WeyiBusiness...", false);

                        for (int i = 0; i < weekSchedule.length(); i++) {
                            // schedule holds the day object here and is then reused for each slot,
                            // so the day's date fields must be read before the inner loop
                            // overwrites it.
                            schedule = weekSchedule.getJSONObject(i);
                            if (owner.debugLogging) Logger2.getInstance().log("The JSONObject for Day Schedule is: " + schedule.toString(), 'i',"Weyi-WeyiBusiness...", false);
                            // Date fields shared by every entry of this day schedule
                            String theDate = schedule.optString("TheDate_Local", "");
                            String dateDescription = schedule.optString("DateDescription", "");
                            String weekDayDescription = schedule.optString("WeekDayDescription", "");

                            // Now parse the ScheduleList array
                            JSONArray scheduleList = schedule.getJSONArray("ScheduleList");
                            if (owner.debugLogging) Logger2.getInstance().log("The JSONArray of SubSchedules is: " + scheduleList.toString(), 'i',"Weyi-WeyiBusiness...", false);

                            // loop through the ScheduleList array and create ScheduleEntries
                            for (int j = 0; j < scheduleList.length(); j++) {
                                // for each ScheduleList
                                schedule = scheduleList.getJSONObject(j);
                                if (owner.debugLogging) Logger2.getInstance().log("The " + (j+1) + " JSON Object subschedule is: " + schedule.toString(), 'i',"Weyi-WeyiBusiness...", false);
                                // Slot fields default to empty strings and AvailableCodeId 0 when
                                // absent; both the raw local times and their LocalStr text forms
                                // are kept.
                                String timeFrom = schedule.optString("TimeFrom_Local", "");
                                String timeTo = schedule.optString("TimeTo_Local", "");
                                String hourRange = schedule.optString("HourRange", "");
                                int availCodeId = schedule.optInt("AvailableCodeId", 0);
                                String availStatus = schedule.optString("AvailableStatus", "");
                                String fromString = schedule.optString("TimeFrom_LocalStr", "");
                                String toString = schedule.optString("TimeTo_LocalStr", "");
                                // Entries are appended to the existing list in day order and then
                                // slot order; nothing here clears the list.
                                ScheduleEntry tempEntry = new ScheduleEntry(theDate, dateDescription, weekDayDescription, timeFrom, timeTo, hourRange, availCodeId, availStatus, fromString, toString);
                                owner.workingSchedule.add(tempEntry);
                            }
                        } // END POPULATING THE ENTRY

                        // Sent only after every day has parsed; an empty outer list still sends it
                        // with nothing added.
                        Intent intent = new Intent("com.galtevex.weyiandroid.provider.weekWorkscheduleRetrieved");
                        LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
                    } catch (JSONException e) {
                        // A day without an inner ScheduleList, or an element that is not an
                        // object, stops parsing: entries added so far remain, the exception is
                        // reported and no broadcast is sent.
                        owner.reportError(e, null, false, false);
                    }
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Hides the owner's progress indicator once progress reaches 100 or more.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
