/*
 * Handles the reply to a video-token request by storing the Token in the owning
 * TwilioVideoManager. It then creates an AccessManager with the shared AccessListener or, if one
 * exists, updates that manager's token. A null body, a non-200 status or a null Token reports an
 * error through callback. Readiness is reported later by AccessListener, not here.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.common.AccessManager;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class VideoTokenHandler implements ApiCallback{

	final TwilioVideoManager owner;
	
	VideoTokenHandler(TwilioVideoManager parent){
		this.owner = parent;
	}
	
	@Override
	public void onPositionValue(int StatusCode, String Message) {
		if(Message == null){
			if(this.owner.callback != null)this.owner.callback.onError("API Call Failed");
			return;
		}
		if(StatusCode != 200){
			if(this.owner.callback != null)this.owner.callback.onError("API Call Failed");
		}else{ 
			JsonBuilder builder = new JsonBuilder(this.owner.context);
			JSONObject TheObject = (JSONObject) builder.buildJson(Message); 
			if(!TheObject.isNull("Token")){
				try {
					this.owner.token = TheObject.getString("Token");
					
					if (this.owner.accessManager == null) {
	                    // Access Manager not already created. Lets create one.
						this.owner.accessManager = AccessManager.create(this.owner.context, this.owner.token, this.owner.accessListener);
						// A manager that is missing or already expired right after creation is
						// reported as an error at once, instead of waiting for AccessListener.
						if (this.owner.accessManager == null || this.owner.accessManager.isExpired()) {
		                    if(this.owner.callback != null)this.owner.callback.onError("Unknown Error");
						}
	                } else {
	                	// Access Manager already created. Lets just update the token.
	                    this.owner.accessManager.updateToken(this.owner.token);
	                }
				} catch (JSONException e) {
					// Passes the exception's localized text to the callback as the error message.
					if(this.owner.callback != null)this.owner.callback.onError(e.getLocalizedMessage());
				}
			}else{
				if(this.owner.callback != null)this.owner.callback.onError("API Call Failed");
			}
		}
	}

	@Override
	public void onPositionChanged(int Progress) {
		
	}

	@Override
	public void onMessage(String Message) {
		// Transport errors are only logged, and the callback is not told.
		Logger2.getInstance().log("RetrieveCapabilityToken onError: " + Message, 'e', "Weyi-TwilioClient...", true);
	}

}
