/*
 * Handles the registration retry dialog. Both actions close the warning dialog if it exists and is
 * showing, and the first one also asks a ProviderSession to complete registration again.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ProviderSession;

class RegisterRetryCallback implements AlertActionListener {

    final RegisterFailReceiver outer;

    RegisterRetryCallback(RegisterFailReceiver outer) {

        this.outer = outer;

    }

    @Override
    public void onFirstAction() {

        if(outer.activity.warningDialog != null && outer.activity.warningDialog.isVisible()) {

            outer.activity.warningDialog.dismissAllowingStateLoss();

        }

        // Each retry builds a new ProviderSession instead of reusing an earlier one.
        ProviderSession providerSession = new ProviderSession(outer.activity.getApplicationContext(), outer.activity.promoActivity);
        providerSession.completeRegistration();

    }

    @Override
    public void onSecondAction() {

        if(outer.activity.warningDialog != null && outer.activity.warningDialog.isVisible()) {

            outer.activity.warningDialog.dismissAllowingStateLoss();

        }

    }

}
