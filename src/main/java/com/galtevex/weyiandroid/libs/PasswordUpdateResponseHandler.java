/*
 * Receives the result of the PUT to Provider/Password/ for a ProfileApi owner and turns it into a
 * local broadcast. The owner first gets a chance to treat the reply as an invalid-token case.
 * Otherwise, status 200 broadcasts completion and any other status broadcasts failure. Progress is
 * hidden at 100, and failures of the request itself are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class PasswordUpdateResponseHandler implements ApiCallback {
    final ProfileApi owner;

    PasswordUpdateResponseHandler(ProfileApi owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int errorCode, String errorMessage) {
        owner.logRequest(errorCode, errorMessage, "Provider/Password/", HttpMethod.PUT);
        // When handleInvalidToken returns true, neither broadcast is sent, so listeners hear
        // nothing about this request.
        if (!owner.handleInvalidToken(errorCode, errorMessage, true)) {
            if (errorCode == 200) {
                Intent profileUpdateIntent = new Intent("com.galtevex.weyiandroid.provider.profilePwdUpdateCompleted");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(profileUpdateIntent);
            } else {
                Intent profileUpdateErrorIntent = new Intent("com.galtevex.weyiandroid.provider.profilePwdUpdateFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(profileUpdateErrorIntent);
            }
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if (position >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Acme-AcmeProfile....", true);
    }
}
