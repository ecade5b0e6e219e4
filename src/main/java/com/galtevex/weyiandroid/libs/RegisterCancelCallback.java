/*
 * Handles the answer to ProviderSession.cancelRegistration. Any response, whatever its status,
 * clears the saved token and turns off the new-registration flag; a failure clears only the token.
 */
package com.galtevex.weyiandroid.libs;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class RegisterCancelCallback implements ApiCallback {

    final ProviderSession owner;

    RegisterCancelCallback(ProviderSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int resultCode, String result) {
        owner.onResponse(resultCode, result, "Provider/RegisterCancel", HttpMethod.POST);
        owner.apiClient.saveToken("");
        owner.apiClient.setNewRegistration(false);
    }

    @Override
    public void onPositionChanged(int progress) {
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "App-AppLogin......", true);
        // The token is cleared even though the request failed.
        owner.apiClient.saveToken("");
    }

}
