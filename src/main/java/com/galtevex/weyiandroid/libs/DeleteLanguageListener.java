package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

/**
 * Handles the response to deleteLanguage. It broadcasts removedLanguageSkill only on success.
 */
class DeleteLanguageListener implements ApiCallback {

    final ProfileApi owner;

    DeleteLanguageListener(ProfileApi parent) {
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
        owner.logRequest(taskId, response, "Provider/LanguageDelete", HttpMethod.POST);

        // call the handler to check if the token is invalid and if that's the case
        // this will prompt user to sign-in again.
        if (!owner.handleInvalidToken(taskId, response, true)) {
            // Only exactly 200 broadcasts. Any other code, or an invalid token, sends no intent at
            // all, so receivers see no reply.
            if (taskId == 200) {
                Intent intent = new Intent("com.galtevex.weyiandroid.provider.removedLanguageSkill");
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
