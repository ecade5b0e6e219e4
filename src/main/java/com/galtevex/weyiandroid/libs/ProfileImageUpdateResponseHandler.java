/*
 * Turns the reply to the base64 profile image POST into a local broadcast for a ProfileApi owner.
 * A reply the owner handles as an invalid token gets no broadcast. Otherwise 200 means completed,
 * and any other code, for example 500, means failed. Progress hides once it reaches 100, and
 * request failures are only logged.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class ProfileImageUpdateResponseHandler implements ApiCallback {
    final ProfileApi owner;

    ProfileImageUpdateResponseHandler(ProfileApi owner) {
        this.owner = owner;
    }

    //Profile image update request completed...
    @Override
    public void onPositionValue(int errorCode, String errorMessage) {
        owner.logRequest(errorCode, errorMessage, "Provider/ProfileImageBase64/", HttpMethod.POST);
        // This if has no braces, and its body is the whole if/else below, so both broadcasts sit
        // under the token check.
        if (!owner.handleInvalidToken(errorCode, errorMessage, true))
            if (errorCode == 200) {
                Intent profileUpdateIntent = new Intent("com.galtevex.weyiandroid.provider.profileImageUpdateCompleted");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(profileUpdateIntent);
            } else {
                Intent profileUpdateErrorIntent = new Intent("com.galtevex.weyiandroid.provider.profileImageUpdateFailed");
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(profileUpdateErrorIntent);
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
