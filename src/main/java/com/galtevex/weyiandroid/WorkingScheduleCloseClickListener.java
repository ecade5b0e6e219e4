/*
 * Click handler that closes the working-schedule screen by finishing WorkingScheduleActivity; the
 * clicked view is not used.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class WorkingScheduleCloseClickListener implements View.OnClickListener {
	final WorkingScheduleActivity activity;

	WorkingScheduleCloseClickListener(WorkingScheduleActivity workingScheduleActivity) {
		activity = workingScheduleActivity;
	}

	@Override
	public void onClick(View arg0) {	    	    
		activity.finish();
	}
}
