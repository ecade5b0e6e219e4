/*
 * Handles three today's-schedule broadcast actions for TodayScheduleActivity. A retrieval reloads
 * the options into activity.schedules and shows them, a successful update finishes the activity,
 * and a failed update logs an error.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Logger2;

class TodayScheduleReceiver extends BroadcastReceiver{

	final TodayScheduleActivity activity;
	
	TodayScheduleReceiver(TodayScheduleActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Each action is the provider package prefix plus a fixed suffix. The checks are
		// independent, so at most one of them matches.
		if(intent.getAction().equals("com.galtevex.weyiandroid.provider." + "todaysWorkscheduleOptionsRetrieved")){
			activity.schedules = activity.scheduleManager.getTodaysScheduleOptions();
			activity.showSchedules(activity.schedules);
		}
		
		if(intent.getAction().equals("com.galtevex.weyiandroid.provider." + "todaysWorkscheduleOptionsUpdated")){
			activity.finish();
		}
		
		if(intent.getAction().equals("com.galtevex.weyiandroid.provider." + "todaysWorkscheduleOptionsUpdateFailed")){
			Logger2.getInstance().log(
					"Attempt to update Today's schedule Failed...",
					'e', "Acme-TodayScheduleAc", true);
		}
 	}
	
}
