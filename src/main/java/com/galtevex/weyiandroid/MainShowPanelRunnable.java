/*
 * Shows the application status panel, if it is not already visible, together with the
 * internet-issue button, and MainHidePanelRunnable undoes both.
 */
package com.galtevex.weyiandroid;

import android.view.View;

class MainShowPanelRunnable implements Runnable {

    final MainPageActivityLite activity;

    MainShowPanelRunnable(MainPageActivityLite activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.applicationStatusView.getVisibility() != View.VISIBLE)
            activity.applicationStatusView.setVisibility(View.VISIBLE);

        activity.internetIssueButton.setVisibility(View.VISIBLE);
    }

}
