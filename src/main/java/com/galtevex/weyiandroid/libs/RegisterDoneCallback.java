/*
 * Handles the answer to the PUT sent by ProviderSession.completeRegistration and turns its status
 * into a local broadcast: a 200 sends registerComplete, and any other status sends
 * registerCompleteFailed. A progress report of 100 or more hides the circle that
 * completeRegistration showed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class RegisterDoneCallback implements ApiCallback {

    final ProviderSession owner;

    RegisterDoneCallback(ProviderSession owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int resultCode, String result) {
        owner.onResponse(resultCode, result, "Provider/Register/Done", HttpMethod.PUT);
        // The body is not read. Only exactly 200 counts as success, so other 2xx codes send the
        // failure broadcast.
        if (resultCode == 200) {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.registerComplete");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);

            if(owner.debugMode){Logger2.getInstance().log("Registration Done Notification ResponseCode: "+resultCode, 'i', "App-AppLogin......", false);}
        } else {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.registerCompleteFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
            // The failure note is logged at warning level, and only in debug builds.
            if(owner.debugMode){Logger2.getInstance().log("Problem with Registration Done Notification. ResponseCode: "+resultCode, 'w', "App-AppLogin......", true);}
        }
    }

    @Override
    public void onPositionChanged(int progress) {
        // onMessage does not hide the circle; only a progress report of 100 or more does.
        if (progress >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPut failed: " + message, 'e', "App-AppLogin......", true);
    }
}
