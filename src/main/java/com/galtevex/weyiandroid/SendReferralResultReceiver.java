/*
 * Watches for referral broadcasts on SendReferralActivity. On referralComplete it leaves the
 * screen through onBackPressed, and no other action changes anything.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SendReferralResultReceiver extends BroadcastReceiver {

    final SendReferralActivity activity;

    SendReferralResultReceiver(SendReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.referralComplete")) {
            activity.onBackPressed();
        }
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.referralFailed")) {
        }
    }

}
