/*
 * Listens on ServiceActivity for the promogetFailed broadcast and answers it with a localized
 * network-issue retry alert. PromoGetFailedDialogCallback handles the alert's buttons and is given
 * this receiver so it can reach the same activity.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class PromoGetFailedReceiver extends BroadcastReceiver {

    final ServiceActivity activity;

    PromoGetFailedReceiver(ServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (intent.getAction().equals("com.galtevex.weyiandroid.provider.promogetFailed")) {
            activity.showRetryAlert( Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)),
                    Localizer.getInstance().localize(activity.getResources().getString(R.string.network_issue_alert_1)), new PromoGetFailedDialogCallback(this) );
        }
    }
}
