/*
 * Button actions for the retry alert raised when registration completion fails. Both actions close
 * the alert if it is showing. The first then retries by calling completeRegistration on a new
 * ProviderSession, while the second leaves the user on ServiceActivity.
 */
package com.galtevex.weyiandroid;

import com.galtevex.weyiandroid.libs.ProviderSession;

class RegisterFailedDialogCallback implements AlertActionListener {
    final RegisterFailedReceiver receiver;

    RegisterFailedDialogCallback(RegisterFailedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onFirstAction() {
        // The checks keep a missing or hidden dialog from being dismissed, and the state-loss
        // variant allows dismissal after the activity has saved its state.
        if (receiver.activity.retryDialog != null && receiver.activity.retryDialog.isVisible())
            receiver.activity.retryDialog.dismissAllowingStateLoss();
        ProviderSession providerSession = new ProviderSession( receiver.activity.getApplicationContext(), receiver.activity.serviceActivity );
        providerSession.completeRegistration();
    }

    @Override
    public void onSecondAction() {
        if (receiver.activity.retryDialog != null && receiver.activity.retryDialog.isVisible())
            receiver.activity.retryDialog.dismissAllowingStateLoss();
    }
}
