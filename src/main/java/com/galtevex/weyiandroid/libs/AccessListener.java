/*
 * Relays token events from the Twilio AccessManager to the owning TwilioVideoManager's callback.
 * An update that leaves the token valid signals access ready, while an expired token or a manager
 * error reports an error. Expiry notices themselves are ignored.
 */
package com.galtevex.weyiandroid.libs;

import android.util.Log;

import com.twilio.common.AccessManager;

class AccessListener implements AccessManager.Listener{

	final TwilioVideoManager owner;
	AccessListener(TwilioVideoManager parent){
		this.owner = parent;
	}
	@Override
	public void onTokenExpired(AccessManager manager) {
		
	}

	@Override
	public void onTokenUpdated(AccessManager manager) {
		if (!manager.isExpired()) {
			if(owner.callback != null){
				Log.i("WEYIConnecting","manager creat 3");
				owner.callback.onAccessReady();
			}
		}else{ 
			if(owner.callback != null)owner.callback.onError("Unknown Error");
		}
	}

	@Override
	public void onError(AccessManager manager, String message) {
		if(owner.callback != null)owner.callback.onError(message);
	}

}
