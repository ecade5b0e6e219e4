package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Handles the reply to ProviderSession.fetchResource: the reply is passed to the session's
 * onResponse like every other reply; nothing else is read from it.
 */
class ResourceCallback implements ApiCallback {
    final ProviderSession client;

    ResourceCallback(ProviderSession client) {
        this.client = client;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, "Resource", HttpMethod.GET);
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiLogin......", true);
    }
}
