package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Callback for the profile name update request; the result is broadcast
 * through LocalBroadcastManager.
 *
 */
class UpdateNameListener implements ApiCallback {

    /**
     * The owner supplies the context for broadcasts and the invalid-token check.
     */
    final ProfileApi owner;

    UpdateNameListener(ProfileApi parent) {
        this.owner = parent;
    }

    /**
     * Handles the response of the request.
     *
     * @param taskId        contains the responseCode associated with response
     * @param response      contains the raw response output
     */
    @Override
    public void onPositionValue(int taskId, String response) {
        // Adding the logging mechanism here
        owner.logRequest(taskId, response, "Provider/Name", HttpMethod.PUT);

        // call the handler to check if the token is invalid and if that's the case
        // this will prompt user to sign-in again.
        if (!owner.handleInvalidToken(taskId, response, true)) {
            // taskId carries the HTTP response code. Only exactly 200 counts as success, so any
            // other code, including 201 or 204, broadcasts the failure intent.
            if (taskId == 200) {
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.profileNameUpdateCompleted");
                LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(intent);
            } else {
                // Neither intent is sent when handleInvalidToken reported an invalid token, so
                // receivers get no reply in that case.
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.profileNameUpdateFailed");
                LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Progress of the request; not used here.
     *
     * @param percent percentage number denoting completion level
     */
    @Override
    public void onPositionChanged(int percent) {

    }

    /**
     * Logs the failure of the request.
     *
     * @param message the failure message
     */
    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiProfile....", true);
    }
}
