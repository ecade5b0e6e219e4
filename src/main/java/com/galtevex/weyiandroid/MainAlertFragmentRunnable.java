/*
 * Shows the shared alert dialog fragment on the main page, creating it on first use and adding it
 * under the tag AlertFinish.
 */
package com.galtevex.weyiandroid;

import android.support.v4.app.FragmentTransaction;


class MainAlertFragmentRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainAlertFragmentRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timeFormatHelper == null)
            activity.timeFormatHelper = new AlertDialogFragment();

        // A static flag on MainPageActivityLite silences dialogs for every instance, although the
        // fragment has already been created by this point.
        if (MainPageActivityLite.dialogsSuppressed == true)
            return;

        // Adding a fragment that is already added throws, so any added state, visible or not, ends
        // the call here.
        if (((activity.timeFormatHelper != null) && (activity.timeFormatHelper.isAdded() == true) && (activity.timeFormatHelper.isVisible() == true)) || ((activity.timeFormatHelper != null) && (activity.timeFormatHelper.isAdded() == true)))
            return;

        FragmentTransaction serviceTransaction = activity.getSupportFragmentManager().beginTransaction();
        serviceTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        serviceTransaction.add(activity.timeFormatHelper, "AlertFinish");
        // Allowing state loss lets the commit go through after the activity has saved its state.
        serviceTransaction.commitAllowingStateLoss();
    }

}
