/*
 * Turns the reply to a capability-token request into a Twilio voice Device on the owning
 * TwilioVoiceClient. A null body, a non-200 status or a null Token field reports onInitFailed.
 * With a token, the first reply creates the device, reports it ready and sets an incoming intent
 * that reopens the owner's activity. Later replies only refresh the existing device's token.
 */
package com.galtevex.weyiandroid.libs;

import android.app.PendingIntent;
import android.content.Intent;

import com.twilio.client.Twilio;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class CapabilityTokenHandler implements ApiCallback{

	final TwilioVoiceClient owner;
	
	CapabilityTokenHandler(TwilioVoiceClient parent){
		this.owner = parent;
	}
	
	@Override
	public void onPositionValue(int StatusCode, String Message) {
		if(Message == null){
			this.owner.listener.onInitFailed();
			return;
		}
		if(StatusCode != 200){
			this.owner.listener.onInitFailed();
		}else{ 
			JsonBuilder builder = new JsonBuilder(this.owner.context);
			JSONObject TheObject = (JSONObject) builder.buildJson(Message); 
			String Token = new String("");
			if(!TheObject.isNull("Token")){
				try{
					Token = TheObject.getString("Token");
				}catch(JSONException e){
					this.owner.logException(e, null, false,false);
					this.owner.listener.onInitFailed();
				}
				if(this.owner.device == null){
					this.owner.device = Twilio.createDevice2(Token, this.owner.selfRef);
					if(this.owner.device == null){
						this.owner.listener.onInitFailed();
					}else{
						this.owner.listener.onDeviceReady(this.owner.device);
						// FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity class and
						// request code 0, replacing its extras rather than adding new intents.
						Intent intent = new Intent(this.owner.context,this.owner.activity.getClass());
						PendingIntent incomingIntent = PendingIntent.getActivity(
	                            this.owner.context, 0 /* requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						this.owner.device.setIncomingIntent(incomingIntent);
					}
				}else{
					this.owner.device.updateCapabilityToken(Token);
				}
			}else{
				this.owner.listener.onInitFailed();
			}
		}
	}

	@Override
	public void onPositionChanged(int Progress) {
		
	}

	@Override
	public void onMessage(String Message) {
		Logger2.getInstance().log("RetrieveCapabilityToken onError: " + Message, 'e', "Weyi-TwilioClient...", true);
	}

}
