/*
 * Signals from TwilioVideoManager: SDK initialized, access ready, or an error text.
 */
package com.galtevex.weyiandroid.libs;

public interface VideoCallback {
	public void onInitialized();
	public void onError(String Message);
	public void onAccessReady();
}
