/*
 * Handles the server reply to an interpreter-service request and, on success, starts polling for
 * next actions. An error body whose Id is 2 means the call is already connected, so the connection
 * is notified and nothing else happens. Any other non-200 reply cancels polling, resets the state
 * to NotStarted, reports the failure and starts searching again. A 200 reply marks the session
 * active, confirms the service to the listener, sets the state to Confirmed and starts a fresh
 * poll timer.
 */
package com.galtevex.weyiandroid.libs;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

    class InterpreterServiceHandler implements ApiCallback {
        final WeyiConnection connection;

        InterpreterServiceHandler(WeyiConnection owner)
        {
            connection=owner;
        }

        @Override
        public void onPositionValue(int statusCode, String response) {
            if(response!=null && statusCode!=200) {
                JsonBuilder jsonBuilder = new JsonBuilder(connection.appContext);
                JSONObject obj = (JSONObject)jsonBuilder.buildJson(response);
                if(!obj.isNull("Id")) {

                    try {
                        int _id = obj.getInt("Id");
                        if (_id == 2) {
                            connection.notifyCallConnected();
                            // Returning here keeps the failure branch below from resetting the
                            // state of a call that is already connected.
                            return;
                        }
                    }catch(JSONException ex){
                        connection.logError(ex, null, false, false);
                    }
                }
            }
            if(statusCode!=200) {

                if(connection.pollTimer!=null)
                    connection.pollTimer.cancel();
                connection.state=ConnectionState.NotStarted;
                if(connection.serviceListener!=null)
                    connection.serviceListener.onRequestFailed();
                connection.startSearching();
            } else {
                // The old timer is cancelled before it is replaced, so two timers never poll at
                // the same time.
                if (connection.pollTimer != null) {
                    connection.pollTimer.cancel();
                }
                connection.sessionStore.setActive(true);
                if(connection.serviceListener!=null) {
                    connection.serviceListener.onConfirmed(connection.selfService);
                }
                connection.state = ConnectionState.Confirmed;

                connection.pollTimer = new Timer();
                // Runs InterpreterPollTask at once and then every 3000 ms; each run calls
                // sendNextAction.
                connection.pollTimer.schedule(new InterpreterPollTask(this), 0, 3000);
            }
        }

        @Override
        public void onPositionChanged(int i) {

        }

        @Override
        public void onMessage(String error) {
            Logger2.getInstance().log("handlerForInterpreterService onError Return: " + error, 'e', "Weyi-WeyiConnection.",true);
        }
    }
