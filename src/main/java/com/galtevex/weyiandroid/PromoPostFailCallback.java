/*
 * Handles the buttons of the promo result alert. The first button does nothing, and the second
 * completes registration through a new ProviderSession built from the PromoActivity reached via
 * the receiver.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ProviderSession;

class PromoPostFailCallback implements AlertActionListener {

    final PromoPostReceiver outer;

    PromoPostFailCallback(PromoPostReceiver outer) {

        this.outer = outer;

    }

    @Override
    public void onFirstAction() {}

    @Override
    public void onSecondAction() {

        ProviderSession providerSession = new ProviderSession(outer.activity.getApplicationContext(), outer.activity.promoActivity);
        providerSession.completeRegistration();

    }

}
