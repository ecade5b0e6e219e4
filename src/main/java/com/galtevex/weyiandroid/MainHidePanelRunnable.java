/*
 * Hides the status panel and its internet-issue button.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainHidePanelRunnable implements Runnable {
    final MainPageActivityLite activity;

    MainHidePanelRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The visibility test must come before the views are hidden, since afterwards it would
        // always read GONE and no refetch would happen.
        if (activity.applicationStatusView.getVisibility() == View.VISIBLE)
            activity.notificationRegistrar.fetchTodaySchedule();
        activity.internetIssueButton.setVisibility(View.GONE);
        activity.applicationStatusView.setVisibility(View.GONE);

    }

}
