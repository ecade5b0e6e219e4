/*
 * Reports the reply to a logout POST to the session's onResponse under the fixed logout path,
 * without reading the body. Progress updates are ignored, and a failed request is only logged as
 * an error.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class LogoutCallback implements ApiCallback {
    final ProviderSession client;

    LogoutCallback(ProviderSession client) {
        this.client = client;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, "Provider/Logout/", HttpMethod.POST);
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }
}
