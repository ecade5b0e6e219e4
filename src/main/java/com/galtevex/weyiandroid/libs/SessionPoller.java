/*
 * Runnable that sendBlockData posts every three seconds once the session is finished; it calls
 * sendBlockData again, which repeats this until close sets the closed flag.
 */
package com.galtevex.weyiandroid.libs;

//----------------------------------------------------------------
class SessionPoller implements Runnable {

	final TextSession session;

	//----------------------------------------------------------------------------------
	SessionPoller(TextSession session) {

		this.session = session;
	}
	//----------------------------------------------------------------------------------
	@Override
	public void run() {

		session.sendBlockData();
	}
}
//----------------------------------------------------------------
