/*
 * Handles the skip confirmation dialog. The first action cancels the pending registration, starts
 * StartActivity and finishes PromoActivity, and the second leaves the user on the promo screen.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.libs.ProviderSession;

class SkipCallback implements AlertActionListener {

    final PromoSkipClickListener outer;

    SkipCallback(PromoSkipClickListener outer) {

        this.outer = outer;

    }

    @Override
    public void onFirstAction() {

        ProviderSession providerSession = new ProviderSession(outer.activity.getApplicationContext(), outer.activity.promoActivity);
        providerSession.cancelRegistration();

        Intent startIntent = new Intent(outer.activity.promoActivity, StartActivity.class);
        outer.activity.startActivity(startIntent);
        // Finishing takes the promo screen off the back stack, so back does not return to it.
        outer.activity.finish();

    }

    @Override
    public void onSecondAction() {
        //Do nothing
    }

}
