/*
 * Handles the reply to the POST that sends the working schedule. After the request is recorded, a
 * 200 status sends manualWorkscheduleUpdated and any other status sends
 * manualWorkscheduleUpdateFailed; no alert is shown and the body is not parsed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.support.Logger2;

class WorkingSchedulePostListener implements ApiCallback {
    final ProviderRepository owner;

    WorkingSchedulePostListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "Provider/WorkingSchedule", HttpMethod.POST);

        // Only the status decides the outcome, so a non-200 reply that carries an error body still
        // produces just the failed broadcast.
        if (mPosition == 200) {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdated");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.manualWorkscheduleUpdateFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }

    }

    @Override
    public void onPositionChanged(int mPosition) {
        // Hides the progress indicator once progress is 100 or more.
        if (mPosition >= 100) {
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: " + message, 'e', "Weyi-WeyiBusiness...", true);
    }
}
