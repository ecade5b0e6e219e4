/*
 * Callback for each BlockData POST from sendBlockData. A 200 reply is parsed and passed to
 * handleUpdate, and any other code skips the update. Either way, sendBlockData runs again a second
 * later through NextPollTask or RetryPollTask, which keeps the poll loop alive.
 */
package com.galtevex.weyiandroid.libs;

import android.os.Handler;

import org.json.JSONObject;

import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.listeners.ApiCallback;

//----------------------------------------------------------------------------
class PollListener implements ApiCallback {

	final TextSession session;

	//----------------------------------------------------------------------------------
	PollListener(TextSession session) {

		this.session = session;
	}
	//----------------------------------------------------------------------------------
	@Override
	public void onPositionChanged(int value) {
		
	}
	//----------------------------------------------------------------------------------
	@Override
	public void onPositionValue(int code, String response) {

		if (code != 200) {
			// Give it a second more, then try again
			Handler handler = new Handler();
			handler.postDelayed(new RetryPollTask(this), 1000);

		} else {
			JSONObject jsonObj = (JSONObject) new JsonBuilder(session.context).buildJson(response);
			// If the body does not parse to an object, the update is skipped but the next poll is
			// still scheduled.
			if (jsonObj != null) {
				session.handleUpdate(jsonObj);
			}
			// Wait for one second before the next update request
			Handler handler = new Handler();
			handler.postDelayed(new NextPollTask(this), 1000);
		}
	}
	//----------------------------------------------------------------------------------
	@Override
	public void onMessage(String msg) {

		Logger2.getInstance().log("updateEvent onError: " + msg, 'e', "Acme-TextSession....", true);
	}
}
//----------------------------------------------------------------
