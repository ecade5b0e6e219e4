/*
 * Handles the same candidate service reply as CandidateServiceListener, but on success it also
 * starts a timer whose PollTask keeps asking the WeyiConnection for its next action. The Id-2
 * check on non-200 bodies, the failure path back to startSearching and the error logging match
 * that class.
 */
package com.galtevex.weyiandroid.libs;

import java.util.Timer;

import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class CandidateServiceTimerListener implements ApiCallback {

    final WeyiConnection connection;

    CandidateServiceTimerListener(WeyiConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPositionValue(int status, String body) {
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

        // onConfirmed is called before state becomes Confirmed, so a listener that reads state
        // inside the callback still sees the previous value.
        if (status == 200) {
            if (this.connection.pollTimer != null)
                this.connection.pollTimer.cancel();
            this.connection.sessionStore.setActive(true);
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener
                        .onConfirmed(this.connection.selfService);
            }
            this.connection.state = ConnectionState.Confirmed;

            // Poll every 3 seconds, starting right away
            this.connection.pollTimer = new Timer();
            this.connection.pollTimer.schedule(new PollTask(this), 0L, 3000L);

        } else {
            // Failure resets state to NotStarted, reports onRequestFailed and restarts searching.
            if (this.connection.pollTimer != null)
                this.connection.pollTimer.cancel();
            this.connection.state = ConnectionState.NotStarted;
            if (this.connection.serviceListener != null) {
                this.connection.serviceListener.onRequestFailed();
            }
            this.connection.startSearching();
        }
    }

    @Override
    public void onPositionChanged(int i) {
    }

    @Override
    public void onMessage(String errorMsg) {
        Logger2.getInstance().log("handlerForCandidateService onError Return: " + errorMsg, 'e', "Weyi-WeyiConnection.", true);
    }
}
