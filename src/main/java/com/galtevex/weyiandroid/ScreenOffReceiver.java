/*
 * Closes the notification screen when the device screen turns off. Every action received is logged
 * first, and only ACTION_SCREEN_OFF goes on to finish the WeyiNotification.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Logger2;

class ScreenOffReceiver extends BroadcastReceiver {
	final WeyiNotification notification;
	ScreenOffReceiver(WeyiNotification weyiNotification) {
		super();
		notification = weyiNotification;
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		Logger2.getInstance().log(intent.getAction(), 'i', "Weyi-WeyiNotificatio", true);
	    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {			
	    	Logger2.getInstance().log("Receiver action: SCREEN_OFF...", 'i', "Weyi-WeyiNotificatio", true);
	    	notification.finish();
	    }
	}
}
