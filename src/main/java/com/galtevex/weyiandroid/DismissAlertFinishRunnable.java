/*
 * Dismisses the session alert only if it exists, is visible and is added, using
 * dismissAllowingStateLoss so the dismissal also works after state has been saved.
 */
package com.galtevex.weyiandroid;

class DismissAlertFinishRunnable implements Runnable {
    final TextChatDialogFragment owner;

    DismissAlertFinishRunnable(TextChatDialogFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (owner.sessionHelper != null
                && owner.sessionHelper.isVisible()
                && owner.sessionHelper.isAdded()) {
            owner.sessionHelper.dismissAllowingStateLoss();
        }
    }
}
