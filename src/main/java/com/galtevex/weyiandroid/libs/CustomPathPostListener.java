/*
 * Handles the response to a POST sent to a caller-chosen path for ProfileApi. It logs the exchange
 * under that path, then hands the status and body to the owner's invalid-token check, with
 * checkResponse as the flag passed to that check. Progress updates are ignored, and transport
 * failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class CustomPathPostListener implements ApiCallback {

    final ProfileApi owner;
    final String path;
    final boolean checkResponse;

    CustomPathPostListener(ProfileApi profileApi, String endPoint, boolean checkAuth) {
        owner = profileApi;
        path = endPoint;
        checkResponse = checkAuth;
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onPositionValue(int status, String result) {

        owner.logRequest(status, result, path, HttpMethod.POST);

        if (!owner.handleInvalidToken(status, result, checkResponse)) {
            if (status == 200) {
                // There is no result to process
            }
        }

    }

    @Override
    public void onMessage(String msg) {
        Logger2.getInstance().log("APIrequestPost failed: " + msg, 'e', "Demo-DemoProfile....", true);
    }
}
