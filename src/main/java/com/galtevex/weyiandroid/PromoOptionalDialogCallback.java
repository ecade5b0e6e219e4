/*
 * Button actions for the promo question asked when "Required" is absent. The first action opens
 * PromoActivity without a promo code extra. The second skips the promo and completes registration
 * through a new ProviderSession built from the activity's application context and serviceActivity.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.libs.ProviderSession;

class PromoOptionalDialogCallback implements AlertActionListener {

    final PromoGetReceiver receiver;

    PromoOptionalDialogCallback(PromoGetReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onFirstAction() {
        Intent si = new Intent( receiver.activity.getApplicationContext(), PromoActivity.class );
        receiver.activity.startActivity(si);
    }

    @Override
    public void onSecondAction() {
        ProviderSession providerSession = new ProviderSession( receiver.activity.getApplicationContext(), receiver.activity.serviceActivity );
        providerSession.completeRegistration();
    }
}
