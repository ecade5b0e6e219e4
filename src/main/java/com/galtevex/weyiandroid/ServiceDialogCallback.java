/*
 * Handles the two buttons of the owner activity's retry dialog. The first button dismisses the
 * dialog and loads services again; the second only dismisses it.
 */
package com.galtevex.weyiandroid;

class ServiceDialogCallback implements AlertActionListener {
    final ServicesUpdateFailedReceiver owner;

    ServiceDialogCallback(ServicesUpdateFailedReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onFirstAction() {
        // Dismisses the dialog only if it exists and is showing, allowing state loss; the reload
        // below runs either way.
        if (this.owner.activity.retryDialog != null && this.owner.activity.retryDialog.isVisible()) {
            this.owner.activity.retryDialog.dismissAllowingStateLoss();
        }
        this.owner.activity.loadServices();
    }

    @Override
    public void onSecondAction() {
        if (this.owner.activity.retryDialog != null && this.owner.activity.retryDialog.isVisible()) {
            this.owner.activity.retryDialog.dismissAllowingStateLoss();
        }
    }
}
