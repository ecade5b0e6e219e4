/*
 * Handler that starts a TimeoutThread to finish the notification when a message's what is 4352; it
 * ignores every other message.
 */
package com.galtevex.weyiandroid;

import android.os.Handler;
import android.os.Message;

class TimeoutHandler extends Handler {
	
	final WeyiNotification notification;
	
	TimeoutHandler(WeyiNotification weyiNotification) {
		super();
		notification = weyiNotification;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 4352) {
			(new TimeoutThread(this)).start();
		}
	}
}
