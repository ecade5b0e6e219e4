/*
 * Carries out a confirmed cancellation: a new ProviderSession cancels registration, StartActivity
 * is launched and ServiceActivity is finished. The second action does nothing, so the user stays
 * on the service screen.
 */
package com.galtevex.weyiandroid;

import android.content.Intent;

import com.galtevex.weyiandroid.libs.ProviderSession;

class ServiceCancelDialogCallback implements AlertActionListener {
    final ServiceCancelClickListener listener;

    ServiceCancelDialogCallback(ServiceCancelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFirstAction() {
        ProviderSession providerSession = new ProviderSession( listener.activity.getApplicationContext(), listener.activity.serviceActivity );
        providerSession.cancelRegistration();
        Intent si = new Intent( listener.activity.serviceActivity, StartActivity.class );
        listener.activity.startActivity(si);
        listener.activity.finish();
    }

    @Override
    public void onSecondAction() {
    }
}
