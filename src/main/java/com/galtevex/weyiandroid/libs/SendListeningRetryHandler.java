/*
 * Handles a listening-status reply the same way SendListeningHandler does. A non-200 reply with a
 * body is parsed, and an Id of 2 tells the connection the call is connected. A 200 reply and
 * progress updates are ignored, and transport errors are logged with the same sendListening
 * message.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

    class SendListeningRetryHandler implements ApiCallback {
        final WeyiConnection connection;

        SendListeningRetryHandler(WeyiConnection connection)
        {
            this.connection = connection;
        }


        @Override
        public void onPositionValue(int statusCode, String response) {
            if(statusCode!=200&&response != null && statusCode !=200) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.appContext);
                JSONObject obj = (JSONObject)jsonBuilder.buildJson(response);
                // A missing or JSON-null Id skips the check, and a non-numeric Id is logged rather
                // than raised.
                if(!obj.isNull("Id")) {

                    try {
                        int _id = obj.getInt("Id");
                        if (_id == 2) {
                            connection.notifyCallConnected();
                        }
                    }catch(JSONException ex){
                        connection.logError(ex, null, false, false);
                    }
                }
            }
        }

        @Override
        public void onPositionChanged(int i) {

        }

        @Override
        public void onMessage(String error) {
            Logger2.getInstance().log("sendListening onError Return: " + error, 'e', "Weyi-WeyiConnection.",true);
        }
    }
