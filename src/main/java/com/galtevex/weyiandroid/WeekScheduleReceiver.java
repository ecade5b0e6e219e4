/*
 * Handles schedule broadcasts: when a week schedule is retrieved, it is read from the loader,
 * stored and shown in the list; when a schedule is updated, the activity closes.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WeekScheduleReceiver extends BroadcastReceiver {
    final DefineScheduleActivity owner;

    WeekScheduleReceiver(DefineScheduleActivity activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks run for every intent, but an action can match at most one, so each broadcast
        // takes a single branch.
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.weekWorkscheduleRetrieved")) {
            owner.scheduleItems = owner.scheduleLoader.getWeekSchedule();
            owner.populateScheduleList(owner.scheduleItems);
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.weekWorkscheduleUpdated")) {
            owner.finish();
        }
    }
}
