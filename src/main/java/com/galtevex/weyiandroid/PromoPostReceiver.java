/*
 * Reacts to a promopost broadcast after a promo code was posted. If the promo API holds non-empty
 * content, it is shown in an alert titled with the localized notify string, and registration
 * completes only through that alert's second action. Otherwise registration completes at once.
 */
package com.galtevex.weyiandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevex.weyiandroid.support.Localizer;
import com.galtevex.weyiandroid.provider.R;
import com.galtevex.weyiandroid.libs.ProviderSession;

class PromoPostReceiver extends BroadcastReceiver {

    final PromoActivity activity;

    PromoPostReceiver(PromoActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.galtevex.weyiandroid.provider.promopost")) {

            // getPromoContent is called fresh each time, and both null and empty content take the
            // direct path to completing registration.
            if (activity.promoApi.getPromoContent() != null && activity.promoApi.getPromoContent().length() > 0) {

                activity.showAlertDialog(Localizer.getInstance().localize(activity.getResources().getString(R.string.notify)), activity.promoApi.getPromoContent(), new PromoPostFailCallback(this));

            } else {

                ProviderSession providerSession = new ProviderSession(activity.getApplicationContext(), activity.promoActivity);
                providerSession.completeRegistration();

            }
        }

    }

}
