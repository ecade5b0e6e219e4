/*
 * Manages a Twilio voice Device. initialize installs a crash reporter and initializes the SDK,
 * then TwilioInitCallback sets sdkReady and calls start. start and ensureClient fetch a capability
 * token whenever the device is missing or not READY, and CapabilityTokenHandler creates or
 * refreshes the device from the reply. Results reach the caller through VoiceClientListener, and
 * disconnectAll ends the tracked connection and the device's calls.
 */
package com.galtevex.weyiandroid.libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.twilio.client.CapabilityParameter;
import com.twilio.client.PresenceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.support.CrashReporter;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.network.ApiRequestTask;
import com.galtevex.weyiandroid.utils.ExceptionFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Map;

public class TwilioVoiceClient implements PresenceListener{

	public Activity activity;
	public Context context = null;
	public Device device = null;
	public Connection connection = null;
	/**
	 * Set by TwilioInitCallback; while false, start reports init failure and initialize runs SDK
	 * setup again.
	 */
	public boolean sdkReady;
	public VoiceClientListener listener;
	/**
	 * Passed by CapabilityTokenHandler to createDevice2 as this client.
	 */
	TwilioVoiceClient selfRef = this;
	private Tracker tracker;
	
	public void initialize(Context context,VoiceClientListener listener){
		// Get tracker.
        tracker = ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        // Set  tracker app exception.
        if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)){
        UncaughtExceptionHandler myHandler = new CrashReporter(tracker,Thread.getDefaultUncaughtExceptionHandler(),context.getApplicationContext());
        // The CrashReporter wraps whatever handler is current, and is installed only once
        // however often initialize is called.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
		
		this.context = context;
		this.listener = listener;
		// A call after the SDK is ready skips setup and reports the current device, which is still
		// null if no token reply has created one.
		if(!this.sdkReady){
			Twilio.initialize2(this.context, new TwilioInitCallback(this));
		}else{
			this.listener.onDeviceReady(this.device);
		}
	}
	
	/**
	 * Called by TwilioInitCallback after init. A missing or non-READY device triggers a token
	 * request; otherwise the ready device is reported again.
	 */
	public void start(){
		if(!this.sdkReady){
			this.listener.onInitFailed();
		}else if(this.device == null || this.device.getState() != Device.State.READY){
			this.requestCapabilityToken();
		}else{
			this.listener.onDeviceReady(this.device); 
		}
	}
	
	public void requestCapabilityToken(){
    	
    	JSONObject param = new JSONObject();
		try{
			// Sends iValue 7200 in the body, the same value TwilioVideoManager uses for video
			// tokens.
			param.put("iValue", 7200);
		}catch(JSONException e){
			this.logException(e, null, false, false);
			return;
		}
		ApiRequestTask tokenRequest = new ApiRequestTask(this.context,this.activity,
  		      new CapabilityTokenHandler(this),HttpMethod.POST,"Provider/TwilioToken",false);
		tokenRequest.setBody(param);
		tokenRequest.execute();
    }
	
	/**
	 * Compares the device's CLIENT_NAME capability with Name, ignoring case. A match reports the
	 * device as listening. A mismatch, or a missing or non-READY device, requests a new token, and
	 * its reply goes to updateCapabilityToken when a device already exists.
	 */
	public void ensureClient(String Name){
		if(this.device == null || this.device.getState() != Device.State.READY){
			this.requestCapabilityToken();
			return;
		}
		
		Map<CapabilityParameter, Object> caps = this.device.getCapabilities();
		String client = caps.get(CapabilityParameter.CLIENT_NAME).toString();
		if(client.equalsIgnoreCase(Name)){
			this.listener.onDeviceListening(this.device);
		}else{
			this.requestCapabilityToken();
		}
	}
	
	/**
	 * Hangs up the tracked connection first, then any other calls on the device; each step is
	 * skipped when its field is null.
	 */
	public void disconnectAll(){
		if(this.connection != null){
			connection.disconnect();
		}
		if(this.device != null){
			device.disconnectAll();
		}
	}

	/**
	 * Reports listening, then sets a PendingIntent that reopens this client's activity for
	 * incoming calls.
	 */
	@Override
	public void onStartListening(Device Device) {
		
		this.listener.onDeviceListening(this.device);
		
        // Configure an intent that can be used to resume the activity.
        Intent intent = new Intent(this.context,activity.getClass());
        PendingIntent incomingIntent = PendingIntent.getActivity(
            this.context, 0 /* requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.device.setIncomingIntent(incomingIntent);	
	}

	@Override
	public void onStopListening(Device device) {
		
	}

	@Override
	public void onStopListening(Device device, int errorCode, String error) {
		
	}

	@Override
	public boolean receivePresenceEvents(Device device) {
		return false;
	}

	@Override
	public void onPresenceChanged(Device device, PresenceEvent event) {
		
	}
	
	/**
	 * The log text is the exception's message when Message is blank, Message alone when flag is
	 * false, or both joined by a (CONT) line when flag is true. Once initialize has set a context,
	 * the formatted exception is also sent to the analytics tracker, with stack as the fatal flag.
	 */
	final void logException(Exception e,String Message,boolean flag,boolean stack){
		if(Message == null || Message.equalsIgnoreCase("") || Message.equalsIgnoreCase(" ")){
			Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage(), 'e', "Weyi-TwilioClient...", true);
		}else{
			if(!flag){
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + Message, 'e', "Weyi-TwilioClient...", true);
			}else{
				Logger2.getInstance().log(ExceptionFormatter.format(Thread.currentThread().getName(), e)+ ": " + e.getMessage() + "\n(CONT): " + Message, 'e', "Weyi-TwilioClient...", true);
			}
		}
		if(this.context != null){
			// Build and send exception.
			tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(ExceptionFormatter.format(Thread.currentThread().getName(),e))
				.setFatal(stack)
				.build());
		}
    }
}
