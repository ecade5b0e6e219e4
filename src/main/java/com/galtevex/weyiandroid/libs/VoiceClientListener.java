/*
 * Results from TwilioVoiceClient: init failed, a device is ready, or the device is listening.
 */
package com.galtevex.weyiandroid.libs;

import com.twilio.client.Device;

public interface VoiceClientListener {
	
	public void onInitFailed();
	public void onDeviceReady(Device device);
	public void onDeviceListening(Device device);

}
