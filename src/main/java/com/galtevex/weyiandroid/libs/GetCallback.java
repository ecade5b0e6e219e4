/*
 * Handles the reply to a GET request made through a ProviderSession. Every reply is first reported
 * to the session's onResponse with the stored endpoint, and then its body goes to
 * handleGetResponse. A transport failure is logged and announced with a local broadcast, so
 * listeners can react to the lost connection.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class GetCallback implements ApiCallback {
    final ProviderSession client;
    final String endpoint;

    GetCallback(ProviderSession client, String endpoint) {
        this.client = client;
        this.endpoint = endpoint;
    }

    @Override
    public void onPositionValue(int code, String jsonResponse) {
        client.onResponse(code, jsonResponse, endpoint, HttpMethod.GET);
        // A body that is the literal text null, in any letter case, is treated the same as a
        // missing body.
        if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("null")) {
            client.handleGetResponse(jsonResponse);
        } else {
            client.handleGetResponse(null);
        }
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestGet failed: " + message, 'e', "Weyi-WeyiLogin......", true);
        LocalBroadcastManager.getInstance(client.context).sendBroadcast(new Intent("com.galtevex.weyiandroid.provider.unableToConnectToAPI"));

    }
}
