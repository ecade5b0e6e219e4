/*
 * Receives the Twilio voice SDK's init result. Success, or an error saying initialize was already
 * called, marks the owner ready and starts it. Any other error marks it not ready and reports init
 * failure.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.InitListener;

class TwilioInitCallback implements InitListener{

	final TwilioVoiceClient owner;
	
	TwilioInitCallback(TwilioVoiceClient parent){
		this.owner = parent;
	}
	
	@Override
	public void onInitialized() {
		this.owner.sdkReady = true;
		this.owner.start();
	}

	@Override
	public void onInitializationError(Exception error) {
		this.owner.logException(error, null, false,false);
		if(error.getMessage().contains("Twilio.initialize() already called")){
			this.owner.sdkReady = true;
			this.owner.start();
		}else{ 
			this.owner.sdkReady = false;
			this.owner.listener.onInitFailed();
		}
	}

}
