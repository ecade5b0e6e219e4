package com.galtevex.weyiandroid;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	final WorkingScheduleActivity activity;

	CloseClickListener2(WorkingScheduleActivity workingScheduleActivity) {
		activity = workingScheduleActivity;
	}

	@Override
	public void onClick(View arg0) {	    	    
		// Only finishes the activity; nothing is sent or saved here.
		activity.finish();
	}
}
