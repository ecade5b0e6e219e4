/*
 * Ignores the first alert action and, on the second, dismisses warningFragment with state loss
 * allowed when that fragment is set and visible.
 */
package com.galtevex.weyiandroid;

class MainDialogDismissCallbackC implements AlertActionListener {
    final MainPageActivityLite activity;

    MainDialogDismissCallbackC(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        // Do nothing on first button push.
    }

    @Override
    public void onSecondAction() {
        if ((activity.warningFragment != null) && (activity.warningFragment.isVisible() == true))
            activity.warningFragment.dismissAllowingStateLoss();
    }
}
