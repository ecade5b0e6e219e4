/*
 * Handles three work-schedule broadcasts for WorkingScheduleActivity. When availabilities arrive
 * it fills the spinner and then attaches the listeners. A successful update opens the main page. A
 * failed update logs an error and shows AlertDialogActivity with the localized unknown_error text
 * under extra key 1001. Any other action is ignored.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

class WorkingScheduleReceiver extends BroadcastReceiver {
	final WorkingScheduleActivity activity;

	WorkingScheduleReceiver(WorkingScheduleActivity workingScheduleActivity) {
		super();
		activity = workingScheduleActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.galtevex.weyiandroid.provider.manualWorkscheduleAvailabilities")) {
			// The spinner is filled before setListeners runs, so the listeners are attached to a
			// populated spinner.
			activity.populateSpinner();
			activity.setListeners();
		} else if (intent.getAction().equals("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdated")) {
			Intent startMainPage = new Intent(activity.appContext, MainPageActivityLite.class);
			// The schedule activity is not finished here, so it stays below the main page.
			activity.startActivity(startMainPage);
		} else if (intent.getAction().equals("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdateFailed")) {	    	    	
			Logger2.getInstance().log("Attempt to update work schedule Failed...", 'e', "Weyi-WorkScheduleAct", true);
			Intent dialogIntent = new Intent(activity.appContext, AlertDialogActivity.class);
			dialogIntent.putExtra("1001", Localizer.getInstance().localize(activity.getResources().getString(R.string.unknown_error)));
			activity.startActivity(dialogIntent);
		} 
	}
}
