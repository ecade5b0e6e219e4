/*
 * Relays the outcome of a UI element file update. Completion is announced with a local
 * uiElementUpdate broadcast on the session's context, progress positions are ignored, and a
 * failure message is logged as an error without any broadcast.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.listeners.UpdateListener;
import com.galtevex.weyiandroid.support.Logger2;

class UiUpdateCallback implements UpdateListener {
    final ProviderSession client;

    UiUpdateCallback(ProviderSession client) {
        this.client = client;
    }

    @Override
    public void onDone() {
        Intent intent = new Intent("com.galtevex.weyiandroid.provider.uiElementUpdate");
        LocalBroadcastManager.getInstance(client.context).sendBroadcast(intent);
    }

    @Override
    public void onPosition(int position) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("UpdateUIElementFiles failed: " + message, 'e', "Weyi-WeyiLogin......", true);

    }
}
