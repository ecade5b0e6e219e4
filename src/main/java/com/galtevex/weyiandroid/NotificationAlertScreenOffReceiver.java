/*
 * Works like the advisory receiver but for the alert screen: each action is logged, and on
 * ACTION_SCREEN_OFF the alert activity's task moves to the back and the activity finishes.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationAlertScreenOffReceiver extends BroadcastReceiver  {
	
	final NotificationAlertActivity activity;
	
	NotificationAlertScreenOffReceiver(NotificationAlertActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		android.util.Log.i("WEYINotification",intent.getAction());

	    // check action
	    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
	    	android.util.Log.i("WEYINotification","Receiver action: SCREEN_OFF...");
	    	activity.moveTaskToBack(true);
	    	activity.finish();
	    }
	}	
}
