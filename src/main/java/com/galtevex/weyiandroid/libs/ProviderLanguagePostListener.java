/*
 * Handles the response to a POST of Provider/Language/ for ProfileApi. It logs the exchange and
 * passes the status and body to the owner's invalid-token check, with checking always enabled.
 * Progress updates are ignored, and transport failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class ProviderLanguagePostListener implements ApiCallback {

	final ProfileApi owner;

	ProviderLanguagePostListener(ProfileApi profileApi) {
		owner = profileApi;
	}

	@Override
	public void onPositionChanged(int position) {
	}

	@Override
	public void onPositionValue(int status, String result) {

        owner.logRequest(status, result, "Provider/Language/", HttpMethod.POST);

        if (!owner.handleInvalidToken(status, result, true)) {
            if (status == 200) {
                // There is no result to process
            }
        }

	}

	@Override
	public void onMessage(String msg) {
		Logger2.getInstance().log("APIrequestPost failed: " + msg, 'e', "Demo-DemoProfile....", true);
	}

}
