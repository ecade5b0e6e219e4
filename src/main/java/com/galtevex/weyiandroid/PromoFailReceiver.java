/*
 * On a promopostFailed broadcast, shows a retry dialog. The dialog is titled with the localized
 * warning_title, its message is the promo API's current content, and the user's choice goes to
 * PromoRetryCallback.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;

class PromoFailReceiver extends BroadcastReceiver {

    final PromoActivity activity;

    PromoFailReceiver(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.promopostFailed")) {

            activity.showRetryDialog(Localizer.getInstance().localize(activity.getResources().getString(R.string.warning_title)), activity.promoApi.getPromoContent(), new PromoRetryCallback(this));

        }

    }

}
