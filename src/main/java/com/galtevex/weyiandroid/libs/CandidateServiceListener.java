/*
 * Handles the server's reply to a candidate service request for a WeyiConnection. A non-200 reply
 * whose JSON Id is 2 counts as a call already connected and ends handling. A 200 stops polling,
 * marks the session store active, sets state Confirmed and reports onConfirmed. Any other status
 * goes back to searching, and errors from onMessage are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class CandidateServiceListener implements ApiCallback {

    final WeyiConnection connection;

    CandidateServiceListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int status, String body) {
        // The Id check runs only on non-200 bodies, and a JSON read failure is logged and then
        // falls through to the failure branch below.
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
        // No new poll timer is started on success here, unlike CandidateServiceTimerListener, and
        // onConfirmed receives the WeyiConnection itself.
        if (status == 200) {
            if (this.connection.pollTimer != null)
                this.connection.pollTimer.cancel();
            this.connection.sessionStore.setActive(true);
            this.connection.state = ConnectionState.Confirmed;
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener
                        .onConfirmed(this.connection);
            }
        } else {
            // Any other reply that passes the Id 2 check resets state to NotStarted, reports
            // onRequestFailed and calls startSearching.
            if (this.connection.pollTimer != null)
                this.connection.pollTimer.cancel();
            this.connection.state = ConnectionState.NotStarted;
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener.onRequestFailed();
            }
            this.connection.startSearching();
        }
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        Logger2.getInstance().log("handlerForCandidateService onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
