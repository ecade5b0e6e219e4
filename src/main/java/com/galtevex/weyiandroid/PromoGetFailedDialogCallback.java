/*
 * Button actions for the retry alert shown when the promo fetch fails. The first action closes the
 * dialog and reloads services through the activity's servicesLoader, and the second only closes
 * it.
 */
package com.galtevex.weyiandroid;

class PromoGetFailedDialogCallback implements AlertActionListener {
    final PromoGetFailedReceiver receiver;

    PromoGetFailedDialogCallback(PromoGetFailedReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public void onFirstAction() {
        // The null and visibility checks skip a dialog that is missing or already hidden.
        // dismissAllowingStateLoss lets the dismissal run even after the activity has saved its
        // state.
        if (receiver.activity.retryDialog != null && receiver.activity.retryDialog.isVisible())
            receiver.activity.retryDialog.dismissAllowingStateLoss();
        receiver.activity.servicesLoader.reload();
    }

    @Override
    public void onSecondAction() {
        if (receiver.activity.retryDialog != null && receiver.activity.retryDialog.isVisible())
            receiver.activity.retryDialog.dismissAllowingStateLoss();
    }
}
