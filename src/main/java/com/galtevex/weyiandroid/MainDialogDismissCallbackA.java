/*
 * Alert callback that ignores the first button and, on the second, closes the activity's warning
 * fragment only when it exists and is visible.
 */
package com.galtevex.weyiandroid;

class MainDialogDismissCallbackA implements AlertActionListener {
    final MainPageActivityLite activity;

    MainDialogDismissCallbackA(MainPageActivityLite activity) {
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
