/*
 * Runnable that PollListener posts one second after a successful poll; it calls sendBlockData, so
 * the session sends its next poll, subject to that method's finished and closed checks.
 */
package com.galtevex.weyiandroid.libs;

//----------------------------------------------------------------
class NextPollTask implements Runnable {

	final PollListener listener;

	//----------------------------------------------------------------------------------
	NextPollTask(PollListener listener) {

		this.listener = listener;
	}
	//----------------------------------------------------------------------------------
	@Override
	public void run() {

		listener.session.sendBlockData();
	}
}
//----------------------------------------------------------------
