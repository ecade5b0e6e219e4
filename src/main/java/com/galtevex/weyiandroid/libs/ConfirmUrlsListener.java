/*
 * Handles the reply to a display-URL confirmation for a WeyiConnection. Its only effect is the
 * shared Id-2 check: a non-200 reply whose JSON Id is 2 triggers notifyCallConnected. Every other
 * reply is ignored, including a 200, and errors are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmUrlsListener implements ApiCallback {

    final WeyiConnection connection;

    ConfirmUrlsListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int status, String body) {
        // A JSON read failure is logged, and the reply is otherwise dropped.
        if (body != null && status != 200) {
            JSONObject reply = (JSONObject) new JsonBuilder(
                    this.connection.appContext).buildJson(body);
            if (!reply.isNull("Id")) {
                try {
                    if (reply.getInt("Id") == 2) {
                        this.connection.notifyCallConnected();
                        return;
                    }
                } catch (JSONException e) {
                    this.connection.logError(e, null, false, false);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        Logger2.getInstance().log("confirmURLs onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
