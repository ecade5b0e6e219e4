/*
 * Sets up Twilio video in three steps: initSdk initializes the conversations SDK,
 * createAccessManager obtains an AccessManager holding a token, and createConversationsClient
 * builds a listening client once that manager is unexpired. Tokens come from a POST whose reply
 * VideoTokenHandler stores in token and feeds to accessManager. AccessListener then reports
 * onAccessReady or onError. The two helpers read and write token, accessManager and callback
 * directly.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.twilio.common.AccessManager;
import com.twilio.conversations.AudioOutput;
import com.twilio.conversations.LogLevel;
import com.twilio.conversations.TwilioConversationsClient;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.network.ApiRequestTask;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class TwilioVideoManager {

	Context context;
	private Activity activity;
	public VideoCallback callback;
	public AccessManager accessManager;
	private TwilioConversationsClient conversationsClient;
	/**
	 * Empty until the first token reply, and createAccessManager reads a length of 0 as no token.
	 */
	String token = "";
	/**
	 * One listener serves every AccessManager made here or in VideoTokenHandler.
	 */
	AccessManager.Listener accessListener = new AccessListener(this);
	public TwilioVideoManager(Context context,Activity activity,VideoCallback callback){
		this.context = context;
		this.activity = activity;
		this.callback = callback;
	}
	
	/**
	 * Both branches report onInitialized, so a repeat call reaches the callback without
	 * initializing again.
	 */
	public void initSdk() {
        TwilioConversationsClient.setLogLevel(LogLevel.DEBUG);
        if (!TwilioConversationsClient.isInitialized()) {
            TwilioConversationsClient.initialize(this.context);
            if(this.callback != null)this.callback.onInitialized();
        }else{
        	if(this.callback != null)this.callback.onInitialized();
        }
    }
	
	/**
	 * With no manager, a stored token builds one and reports ready or an error at once, while an
	 * empty token starts a fetch whose result arrives through VideoTokenHandler and
	 * AccessListener. An expired manager also triggers a fetch, which is later applied with
	 * updateToken.
	 */
	public void createAccessManager(){
		
		if (this.accessManager == null) {
            // Fetch a new Access Token
            if(this.token.length() == 0){
            	this.requestVideoToken();
            }else{
            	
            	this.accessManager = AccessManager.create(context, this.token, accessListener);
            	if (this.accessManager == null || this.accessManager.isExpired()) {
                    if(this.callback != null)this.callback.onError("Unknown Error");
    			}else{
    				if(callback != null){
    					Log.i("WEYIConnecting","manager creat 1");
    					callback.onAccessReady();
    				}
    			}
            }
        }else {
        	// Access Manager already created. If its expired fetch a new one.
        	if (this.accessManager.isExpired()) {
        		this.requestVideoToken();
            }else {
            	// Access Token is not expired. Lets use this accessManager
    			if(callback != null){
    			    Log.i("WEYIConnecting","manager creat 2");
    				callback.onAccessReady(); 
    			}
        	}
        }
	}
	
	private void requestVideoToken(){
    	
    	JSONObject param = new JSONObject();
		try{
			param.put("iValue", 7200);
		}catch(JSONException e){
			this.logException(e, null, false, false);
			return;
		}
		ApiRequestTask tokenRequest = new ApiRequestTask(this.context,this.activity,
  		      new VideoTokenHandler(this),HttpMethod.POST,"Provider/TwilioVideoToken",false);
		tokenRequest.setBody(param);
		// Uses plain execute, so from Honeycomb on this request queues behind other serial
		// AsyncTasks.
		tokenRequest.execute();
    }
	
	/**
	 * Returns null until an unexpired manager exists. After that, each call makes a new client,
	 * picks headset audio when a wired headset is on and speakerphone otherwise, and starts
	 * listening.
	 */
	public TwilioConversationsClient createConversationsClient(TwilioConversationsClient.Listener listener){
		
		if(this.accessManager == null || this.accessManager.isExpired()) {
            // Access Token is not ready yet , Lets wait before creating Conversations Client
            return null;
        }

        this.conversationsClient = TwilioConversationsClient.create(this.accessManager, listener);
        
        AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE); 
		if (!audioManager.isWiredHeadsetOn()) {
			conversationsClient.setAudioOutput(AudioOutput.SPEAKERPHONE);
		}else{
			conversationsClient.setAudioOutput(AudioOutput.HEADSET);
		}
        if(!this.conversationsClient.isListening()){
        	this.conversationsClient.listen();
        }
        return conversationsClient;
	}
	
	/**
	 * Logs the exception's own message when Message is blank, Message alone when flag is false, or
	 * both when flag is true.
	 */
	private void logException(Exception e,String Message,boolean flag,boolean stack){
		if(Message == null || Message.equalsIgnoreCase("") || Message.equalsIgnoreCase(" ")){
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage(), 'e', "Weyi-TwilioClient...", true);
		}else{
			if(!flag){
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + Message, 'e', "Weyi-TwilioClient...", true);
			}else{
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage() + "\n(CONT): " + Message, 'e', "Weyi-TwilioClient...", true);
			}
		}
	}
	
}
