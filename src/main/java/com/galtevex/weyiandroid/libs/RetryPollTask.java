/*
 * Runnable posted one second after a non-200 poll reply; the retry is just a new sendBlockData
 * call, so it sends a freshly built payload rather than repeating the failed one.
 */
package com.galtevex.weyiandroid.libs;

//----------------------------------------------------------------
class RetryPollTask implements Runnable {

	final PollListener listener;

	//----------------------------------------------------------------------------------
	RetryPollTask(PollListener listener) {

		this.listener = listener;
	}
	//----------------------------------------------------------------------------------
	@Override
	public void run() {

		listener.session.sendBlockData();
	}
}
//----------------------------------------------------------------
