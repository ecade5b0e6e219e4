/*
 * Finishes the TodayScheduleActivity it was built with on any click.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
	
	CloseClickListener(TodayScheduleActivity a){
		activity = a;
	}
	final TodayScheduleActivity activity;
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
