/*
 * Background thread that logs a no-response timeout and then finishes the WeyiNotification held by
 * the TimeoutHandler that started it.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.support.Logger2;

class TimeoutThread extends Thread {

	final TimeoutHandler handler;
	TimeoutThread(TimeoutHandler timeoutHandler) {
		super();
		handler = timeoutHandler;
	}
	@Override
	public void run() {
		Logger2.getInstance().log("WeyiNotification timeout for non-response...", 'i', "Weyi-WeyiNotificatio", true);
		handler.notification.finish();
	}
}
