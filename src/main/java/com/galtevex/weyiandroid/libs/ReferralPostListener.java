/*
 * Handles the reply to the POST that sends a provider referral. After the request is recorded, a
 * 200 status broadcasts referralComplete. Any other status shows a localized network-error alert,
 * logs the status and body at error level, and broadcasts referralFailed; the body is never
 * parsed.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.support.Logger2;

class ReferralPostListener implements ApiCallback {
    final ProviderRepository owner;

    ReferralPostListener(ProviderRepository owner) {
        this.owner = owner;
    }

    @Override
    public void onPositionValue(int mPosition, String result) {
        owner.recordRequest(mPosition, result, "Provider/Referral/ReferNewProvider", HttpMethod.POST);

        // The body is ignored on success, so a 200 with an empty or null body still counts as
        // complete.
        if (mPosition == 200) {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralComplete");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        } else {
            Intent popupAlertIntent = new Intent(owner.context, AlertDialogActivity.class);
            popupAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popupAlertIntent.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
            owner.activity.startActivity(popupAlertIntent);
            // For example, a 500 with a null body is logged as RESULT: 500, MESSAGE: null.
            Logger2.getInstance().log("Failed to POST email Referral. RESULT: " + mPosition + ", MESSAGE: " + result, 'e',"Weyi-WeyiBusiness...", true);
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralFailed");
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
