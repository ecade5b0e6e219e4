/*
 * Handles the server reply to a finish-session request. A 200 reply cancels the poll timer. Any
 * other status that has a body is parsed, and when its Id field is 2 the connection is told the
 * call is connected. Progress updates are ignored and transport errors are logged.
 */
package com.galtevex.weyiandroid.libs;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

    class FinishSessionHandler implements ApiCallback {

        final WeyiConnection connection;

        FinishSessionHandler(WeyiConnection owner)
        {
            this.connection=owner;
        }

        @Override
        public void onPositionValue(int statusCode, String response) {
            // Only a 200 reply stops polling; a failed finish leaves the timer running.
            if( statusCode==200 ) {
                if(connection.pollTimer!=null)
                    connection.pollTimer.cancel();
            }
            if(response!=null && statusCode!=200) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.appContext);
                JSONObject obj = (JSONObject)jsonBuilder.buildJson(response);
                // A missing or JSON-null Id skips the check; a non-numeric Id makes getInt throw,
                // and that exception is logged rather than raised.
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

            Logger2.getInstance().log("sendFinishSessionInfoToServer onError Return: " + error, 'e', "Weyi-WeyiConnection.",true);
        }
    }
