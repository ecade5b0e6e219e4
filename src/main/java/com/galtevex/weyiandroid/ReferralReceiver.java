/*
 * Updates the referral QR screen from broadcasts. referralComplete shows the QR code, and
 * referralFailed hides the QR image button and the save hint.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ReferralReceiver extends BroadcastReceiver {

    final ReferQRCodeActivity activity;

    ReferralReceiver(ReferQRCodeActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.referralComplete")) {

            activity.showQrCode();

        }

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.referralFailed")) {
            // INVISIBLE keeps the views' space in the layout, so nothing shifts when they are
            // hidden.
            activity.qrImageButton.setVisibility(View.INVISIBLE);
            activity.saveInfoText.setVisibility(View.INVISIBLE);
        }

    }

}
