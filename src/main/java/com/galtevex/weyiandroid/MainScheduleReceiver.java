/*
 * Receives broadcasts about today's work schedule and updates the main page. A fetch request
 * triggers fetchTodaySchedule, a retrieved list fills two text lines and the colors, and failures
 * reset the lines or the schedule switch. Each action is tested by its own if, so for a single
 * intent the order of the blocks does not matter.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.model.ScheduleEntry;

import java.util.ArrayList;
import java.util.Calendar;

class MainScheduleReceiver extends BroadcastReceiver {

    final MainPageActivityLite activity;

    MainScheduleReceiver(MainPageActivityLite activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.todaysWorkscheduleFetch"))
            activity.notificationRegistrar.fetchTodaySchedule();

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieved")) {

            ArrayList<ScheduleEntry> schedule = activity.notificationRegistrar.getTodaySchedule();
            // Only the first two entries are shown, each as start and end joined by a space. With
            // three entries both lines fill and the third is not printed, though
            // updateScheduleColors still gets the whole list.
            if (schedule.size() > 1) {
                activity.scheduleLine1.setText(schedule.get(0).getStart() + " " + schedule.get(0).getEnd());
                activity.scheduleLine2.setText(schedule.get(1).getStart() + " " + schedule.get(1).getEnd());
                activity.updateScheduleColors(schedule);
            } else {
                if (schedule.size() > 0) {
                    activity.scheduleLine1.setText(schedule.get(0).getStart() + " " + schedule.get(0).getEnd());
                    activity.scheduleLine2.setText("");
                    activity.updateScheduleColors(schedule);
                } else {
                    // An empty list blanks both lines but still passes through
                    // updateScheduleColors.
                    activity.scheduleLine1.setText("");
                    activity.scheduleLine2.setText("");
                    activity.updateScheduleColors(schedule);
                }
            }
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.todaysWorkscheduleRetrieveFailed")) {
            activity.scheduleLine1.setText("");
            activity.scheduleLine2.setText("");
            // Stepping calendarStart back one day makes the next MainDateCheckThread pass see a
            // new day and broadcast another fetch. For example, a start of the 15th becomes the
            // 14th while today is the 15th, so a retry follows within 6000 ms.
            activity.calendarStart.add(Calendar.DATE, -1);
            // Disabling the switch first makes MainCheckedChangeListener ignore the setChecked
            // call, so clearing the switch sends no schedule change.
            activity.scheduleSwitch.setEnabled(false);
            activity.scheduleSwitch.setChecked(false);
            activity.scheduleSwitch.setEnabled(true);
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdated")) {
            activity.notificationRegistrar.fetchTodaySchedule();
            activity.scheduleSwitch.setEnabled(true);
        }

        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.todaysWorkscheduleOptionsUpdateFailed")) {
            // The switch is still disabled from the toggle, so flipping it back to its earlier
            // state does not trigger the listener; it is then enabled for a new try.
            if (activity.scheduleSwitch.isChecked()) {
                activity.scheduleSwitch.setChecked(false);
                activity.scheduleSwitch.setEnabled(true);
            } else {
                activity.scheduleSwitch.setChecked(true);
                activity.scheduleSwitch.setEnabled(true);
            }
        }

    }

}
