/*
 * Closes the shared alert fragment that MainAlertFragmentRunnable adds, but only while it is added
 * and visible; otherwise the call does nothing.
 */
package com.galtevex.weyiandroid;

class MainDismissAlertRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainDismissAlertRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((activity.timeFormatHelper != null) && (activity.timeFormatHelper.isVisible() == true) && (activity.timeFormatHelper.isAdded() == true))
            activity.timeFormatHelper.dismissAllowingStateLoss();
    }

}
