/*
 * Turns a tap on a schedule row into a request to scheduleManager to make the option at that row's
 * position today's schedule, by its id.
 */
package com.galtevex.weyiandroid;

import android.view.View;
import android.widget.AdapterView;

import com.galtevex.weyiandroid.model.DailyScheduleOption;

class ScheduleItemClickListener implements AdapterView.OnItemClickListener{

	ScheduleItemClickListener(TodayScheduleActivity a){
		activity = a;
	}
	final TodayScheduleActivity activity;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions must match indices in activity.schedules.
		DailyScheduleOption daySchedule = (DailyScheduleOption) activity.schedules.get(position);
		activity.scheduleManager.changeTodaySchedule(daySchedule.getId());
	}
	
};
