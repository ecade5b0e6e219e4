/*
 * Answers the two buttons of the settings screen's failed-update alert. The first button dismisses
 * the alert and loads services again; the second only dismisses it.
 */
package com.galtevex.weyiandroid;

class UpdateFailedDialogCallback implements AlertActionListener {
    final ServiceSettingUpdateFailedReceiver receiver;

    UpdateFailedDialogCallback(ServiceSettingUpdateFailedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onFirstAction() {
          // Dismisses the alert only if it exists and is showing, allowing state loss; the reload
          // still runs when no alert is visible.
          if (receiver.activity.alertDialog != null && receiver.activity.alertDialog.isVisible()) {
              receiver.activity.alertDialog.dismissAllowingStateLoss();
          }
          receiver.activity.loadServices();
    }

    @Override
    public void onSecondAction() {
        if (receiver.activity.alertDialog != null && receiver.activity.alertDialog.isVisible()) {
            receiver.activity.alertDialog.dismissAllowingStateLoss();
        }
    }
}
