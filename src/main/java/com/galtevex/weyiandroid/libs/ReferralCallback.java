/*
 * Reports the outcome of postReferralByPhone's POST to Provider/Referral/ReferNewProvider. A 200
 * status sends a referralComplete broadcast. Any other status shows a localized network-error
 * alert, logs the status and body, and sends referralFailed, so listeners get a broadcast in
 * either case. The progress bar shown before the request is hidden once progress reaches 100.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galtevex.weyiandroid.AlertDialogActivity;
import com.galtevex.weyiandroid.support.Logger2;
import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.constants.HttpMethod;
import com.galtevex.weyiandroid.listeners.ApiCallback;
import com.galtevex.weyiandroid.provider.R;

class ReferralCallback implements ApiCallback{
    final ProviderRepository owner;

    ReferralCallback(ProviderRepository owner){ this.owner = owner; }

    @Override
    public void onPositionValue(int position, String result) {
        owner.recordRequest(position, result, "Provider/Referral/ReferNewProvider", HttpMethod.POST);
        // Only the status is checked; the body of a successful reply is not read.
        if(position == 200) {
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralComplete");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }else{
            // The alert opens before the failed broadcast goes out, and its text is the same for
            // every non-200 status.
            Intent intentToAlert = new Intent(owner.context, AlertDialogActivity.class);
            intentToAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToAlert.putExtra("1001", Localizer.getInstance().localize(owner.activity.getResources().getString(R.string.network_error)));
            owner.activity.startActivity(intentToAlert);
            Logger2.getInstance().log("Failed to POST email Referral. RESULT: " + position + ", MESSAGE: " + result, 'e', "Sample-SampleApp...", true);
            Intent intent = new Intent("com.galtevex.weyiandroid.provider.referralFailed");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        if(position >= 100){
            owner.hideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        Logger2.getInstance().log("APIrequestPost failed: "+ message, 'e', "Sample-SampleApp...", true);
    }
}
