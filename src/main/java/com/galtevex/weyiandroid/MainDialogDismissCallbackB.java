/*
 * Leaves the first button without effect, while the second dismisses the main page's
 * warningFragment if it is present and showing, allowing state loss.
 */
package com.galtevex.weyiandroid;

class MainDialogDismissCallbackB implements AlertActionListener {

    final MainPageActivityLite activity;

    MainDialogDismissCallbackB(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstAction() {
        // Do nothing.
    }

    @Override
    public void onSecondAction() {
        if ((activity.warningFragment != null) && (activity.warningFragment.isVisible() == true))
            activity.warningFragment.dismissAllowingStateLoss();
    }
}
